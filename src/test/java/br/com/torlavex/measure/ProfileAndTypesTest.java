/*
 * Robolectric tests drive the subject photo gallery (GaleriaPro), the profile list and form
 * (ListaPro, EditPro) and the type picker (SelecionaTipo) through their real views. Each test then
 * checks the outcome in the database through Fixtures queries. Each test calls Fixtures.started()
 * before seeding rows. The small static helpers build screens and insert rows, so a test can open
 * a fresh screen over the same data. Rows are always reached by their child index in the screen's
 * TableLayout.
 */
package br.com.torlavex.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndTypesTest {

    /**
     * Every screen here uses a TableLayout with id tabela_itens for its rows, so tests pick a row
     * by child index.
     */
    static TableLayout table(Activity screen) {
        return screen.findViewById(R.id.tabela_itens);
    }

    /**
     * Builds a new gallery for the subject passed in "idpro". Each call makes a separate activity,
     * so a test that clicks in one gallery and then opens another sees only what reached the
     * database.
     */
    static GaleriaPro photos(int subject) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GaleriaPro.class).putExtra("idpro", subject);
        return Robolectric.buildActivity(GaleriaPro.class, open).setup().get();
    }

    /**
     * Seeds one imgpro row with a 250x250 green PNG. The vigente column takes "S" or "N", and the
     * asserts below read "S" as the current photo.
     */
    static void photo(int subject, String current) {
        ContentValues v = new ContentValues();
        v.put("idpro", subject);
        v.put("vigente", current);
        v.put("imagem", Fixtures.png(250, 250, Color.GREEN));
        Fixtures.insert("imgpro", v);
    }

    @Test
    public void subjectPhotoIsCroppedRoundAndTheTickedOneBecomesTheListThumbnail() throws Exception {
        Fixtures.started();
        // Camera and storage are granted before the list is built because the later steps in this
        // test take photos and write the capture file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int subject = Fixtures.subject("20260110", "Kitchen");
        ListaAssunto list = Robolectric.buildActivity(ListaAssunto.class).setup().get();
        // With one subject in the list, tapping its photo starts the gallery and passes that
        // subject's id in "idpro".
        list.findViewById(R.id.imageFoto).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(subject, next.getIntExtra("idpro", 0));
        GaleriaPro gallery = Robolectric.buildActivity(GaleriaPro.class, next).setup().get();
        // The width of PhotoTest.shown follows each step. It is 48 with nothing picked and 40
        // after picking gallery.png.
        assertEquals(48, PhotoTest.shown(gallery).getWidth());
        PhotoTest.pickFromGallery(gallery, PhotoTest.picture("gallery.png"));
        assertEquals(40, PhotoTest.shown(gallery).getWidth());
        // The camera click removes any earlier file under the default image name, so an old
        // capture cannot be taken for a new one.
        File earlier = PhotoTest.picture(MeasureUtil.defaultImageName);
        gallery.findViewById(R.id.camera).performClick();
        assertFalse(earlier.exists());
        Intent camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // Three bytes are not a readable image. The width stays at 40 after the result, so a
        // failed decode keeps the previous picture.
        Files.write(earlier.toPath(), new byte[] {1, 2, 3});
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(40, PhotoTest.shown(gallery).getWidth());
        gallery.findViewById(R.id.camera).performClick();
        camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // This time a real picture is written under the default name, and after the result the
        // width is 30.
        PhotoTest.picture(MeasureUtil.defaultImageName);
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(30, PhotoTest.shown(gallery).getWidth());
        // Rotating the shown picture changes its width from 30 to 40.
        gallery.findViewById(R.id.girar).performClick();
        assertEquals(40, PhotoTest.shown(gallery).getWidth());
        // Saving opens a chooser whose inner intent is the crop action. It points at the capture
        // file through the app's file provider URI.
        gallery.findViewById(R.id.gravar).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivityForResult().intent;
        Intent crop = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.parse("content://br.com.torlavex.measure.fileprovider/external_files/Measure/im.jpg"), crop.getData());
        shadowOf(gallery).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        // The cropped image is stored as a new row with vigente 'N'. It is round: 250 wide,
        // transparent at the corner pixel (2,2) and opaque at the centre (125,125).
        Bitmap round = Fixtures.image("select imagem from imgpro where idpro=? and vigente='N'", "" + subject);
        assertEquals(250, round.getWidth());
        assertEquals(0, Color.alpha(round.getPixel(2, 2)));
        assertEquals(255, Color.alpha(round.getPixel(125, 125)));
        // Ticking the new photo's check makes it current and closes the gallery. After the list
        // reloads, its thumbnail shows the same transparent corner.
        CheckBox current = table(gallery).getChildAt(0).findViewById(R.id.btn_check);
        assertFalse(current.isChecked());
        current.performClick();
        assertTrue(gallery.isFinishing());
        // onStart is called by hand because the list rebuilds its rows there, which is how it
        // picks up the new thumbnail.
        list.onStart();
        assertEquals(0, Color.alpha(HelpAndThumbnailTest.thumbnail(table(list).getChildAt(0)).getPixel(2, 2)));
    }

    @Test
    public void onlyOnePhotoIsCurrentAndPhotosCanBeDeleted() {
        Fixtures.started();
        int subject = Fixtures.subject("20260110", "Kitchen");
        photo(subject, "N");
        photo(subject, "N");
        ((CheckBox) table(photos(subject)).getChildAt(1).findViewById(R.id.btn_check)).performClick();
        // Row 1 of the table is _id 1, so the gallery lists the newest photo first. Ticking it
        // marks id 1 'S'.
        assertEquals("1:S,2:N", Fixtures.text("select group_concat(_id||':'||vigente) from imgpro"));
        ((CheckBox) table(photos(subject)).getChildAt(0).findViewById(R.id.btn_check)).performClick();
        // Ticking the other photo makes it current and clears id 1, so at most one row is 'S'.
        assertEquals("1:N,2:S", Fixtures.text("select group_concat(_id||':'||vigente) from imgpro"));
        ((CheckBox) table(photos(subject)).getChildAt(0).findViewById(R.id.btn_check)).performClick();
        // Ticking the current photo again clears it and leaves no photo current.
        assertEquals("1:N,2:N", Fixtures.text("select group_concat(_id||':'||vigente) from imgpro"));
        GaleriaPro gallery = photos(subject);
        // A long click on delete, confirmed with the positive button, removes id 2. The open table
        // drops the row without a reload.
        table(gallery).getChildAt(0).findViewById(R.id.deletar).performLongClick();
        Dialogs.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", Fixtures.text("select group_concat(_id) from imgpro"));
        assertEquals(1, table(gallery).getChildCount());
        gallery.findViewById(R.id.gravar).performClick();
        // A cancelled crop chooser still finishes the gallery.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void profileIsEditedWithNoFieldEmpty() {
        Fixtures.started();
        ListaPro profiles = Robolectric.buildActivity(ListaPro.class).setup().get();
        // A fresh start has a single profile row holding the placeholder name.
        View row = table(profiles).getChildAt(0);
        assertEquals("Your name or company", ((TextView) row.findViewById(R.id.nome)).getText().toString());
        // The profile's photo opens the same gallery screen used for subjects and passes the name
        // in "nome".
        row.findViewById(R.id.imageFoto).performClick();
        Intent gallery = shadowOf(profiles).getNextStartedActivity();
        assertEquals(GaleriaPro.class.getName(), gallery.getComponent().getClassName());
        assertEquals("Your name or company", gallery.getStringExtra("nome"));
        row.findViewById(R.id.editar).performClick();
        EditPro form = Robolectric.buildActivity(EditPro.class, shadowOf(profiles).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.txt_instituicao)).setText("Acme Ltd");
        ((EditText) form.findViewById(R.id.txt_email)).setText("office@acme.example");
        EditText phone = form.findViewById(R.id.txt_fone);
        // A lone space counts as empty. Saving sets the preenchimento error on the field and keeps
        // the form open, so the input is trimmed before the check.
        phone.setText(" ");
        form.findViewById(R.id.btn_salvar).performClick();
        assertEquals(form.getString(R.string.preenchimento), phone.getError());
        assertFalse(form.isFinishing());
        phone.setText("555 0100");
        form.findViewById(R.id.btn_salvar).performClick();
        assertTrue(form.isFinishing());
        // The three edited fields are stored in the pro row with _id 1.
        assertEquals("Acme Ltd|office@acme.example|555 0100", Fixtures.text("select instituicao||'|'||email||'|'||telefone from pro where _id=1"));
        profiles.onStart();
        assertEquals("Acme Ltd", ((TextView) table(profiles).getChildAt(0).findViewById(R.id.nome)).getText().toString());
    }

    /**
     * Taps the add button, types the name into the dialog's input and confirms. Each call adds one
     * row to tipos.
     */
    static void addType(SelecionaTipo types, String name) {
        types.findViewById(R.id.addtipo).performClick();
        Dialogs.input().setText(name);
        Dialogs.answer(DialogInterface.BUTTON_POSITIVE);
    }

    static String description(SelecionaTipo types, int row) {
        return ((TextView) table(types).getChildAt(row).findViewById(R.id.descricao)).getText().toString();
    }

    @Test
    public void typesAreAddedSearchedDeletedAndPicked() {
        Fixtures.started();
        SelecionaTipo types = Robolectric.buildActivity(SelecionaTipo.class).setup().get();
        addType(types, "Sand");
        addType(types, "Cement");
        assertEquals(2, table(types).getChildCount());
        // After adding Sand then Cement, row 0 holds Cement.
        assertEquals("Cement", description(types, 0));
        SearchView search = types.findViewById(R.id.searchView1);
        // The search matches part of the text and ignores case: "san" finds Sand.
        search.setQuery("san", true);
        assertEquals(1, table(types).getChildCount());
        assertEquals("Sand", description(types, 0));
        search.setQuery("gravel", true);
        // A search with no match shows a nenhumaocorrencia dialog, and the table falls back to all
        // rows.
        assertEquals(types.getString(R.string.nenhumaocorrencia), Dialogs.title());
        assertEquals(2, table(types).getChildCount());
        table(types).getChildAt(0).findViewById(R.id.deletar).performLongClick();
        Dialogs.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sand", Fixtures.text("select group_concat(descricao) from tipos"));
        // After a delete the screen already has a result intent, with an empty descricao.
        assertEquals("", shadowOf(types).getResultIntent().getStringExtra("descricao"));
        table(types).getChildAt(0).findViewById(R.id.ok).performClick();
        assertTrue(types.isFinishing());
        // Picking a row with ok finishes the screen with result code 1 and returns the row's
        // description.
        assertEquals(1, shadowOf(types).getResultCode());
        assertEquals("Sand", shadowOf(types).getResultIntent().getStringExtra("descricao"));
    }
}

/*
 * Tests the text items of a subject. Items are added through the MnTipos menu into IncluirItem or
 * from a saved text model in SelecionarModelosTexto, and edited in EditarItem. The form refuses
 * blank text and disables the field once the 24-line limit is reached while still allowing a save.
 * EditarItem can store its text as a reusable model, and its calculator button launches an
 * installed app. Results are read back from the itens and modelos tables.
 */
package br.com.torlavex.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TextItemsTest {

    /** Opens the "add" menu of a subject and taps one of its buttons; returns the screen it opens. */
    static <T extends Activity> T add(int subject, int button, Class<T> screen) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MnTipos.class).putExtra("idped", subject);
        MnTipos menu = Robolectric.buildActivity(MnTipos.class, open).setup().get();
        menu.findViewById(button).performClick();
        // The menu closes itself as soon as a button is chosen.
        assertTrue(menu.isFinishing());
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static String lines(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append("line ").append(i).append('\n');
        }
        return s.toString();
    }

    @Test
    public void textItemIsAddedToTheSubjectWithTodaysDate() {
        Fixtures.started();
        int subject = Fixtures.subject("20260110", "Kitchen");
        IncluirItem form = add(subject, R.id.addtexto, IncluirItem.class);
        EditText text = form.findViewById(R.id.txt_conteudo);
        // Spaces alone count as empty. The form shows the preenchimento error and stays open.
        text.setText("   ");
        form.findViewById(R.id.btn_gravar_conteudo).performClick();
        assertEquals(form.getString(R.string.preenchimento), text.getError());
        assertFalse(form.isFinishing());
        text.setText("two metres\nof shelf");
        form.findViewById(R.id.btn_gravar_conteudo).performClick();
        assertTrue(form.isFinishing());
        // A new item gets today's date as yyyyMMdd, the default title "Type a title" and tipo 1.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertEquals(subject + "|" + today + "|Type a title|two metres\nof shelf|1",
                Fixtures.text("select idpedido||'|'||data||'|'||titulo||'|'||conteudo||'|'||tipo from itens"));
    }

    @Test
    public void newTextStopsAtTwentyFourLinesCountingWrappedOnes() {
        Fixtures.started();
        IncluirItem form = add(Fixtures.subject("20260110", "Kitchen"), R.id.addtexto, IncluirItem.class);
        EditText text = form.findViewById(R.id.txt_conteudo);
        // At 47 characters, this is the only line long enough to wrap. The field stays enabled
        // after 21 short lines and is disabled after 22, so the wrapped line counts as more than
        // one.
        String wrapped = "twenty characters ab twenty four characters abc\n";
        text.setText(lines(21) + wrapped);
        assertTrue(text.isEnabled());
        text.setText(lines(22) + wrapped);
        assertFalse(text.isEnabled());
        assertEquals("Reached the maximum of 24 lines", Dialogs.title());
        // Saving still works while the field is disabled, and the form finishes.
        form.findViewById(R.id.btn_gravar_conteudo).performClick();
        assertTrue(form.isFinishing());
    }

    static EditarItem edit(int item) {
        // The edit form takes the item id under "iditem".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditarItem.class).putExtra("iditem", item);
        return Robolectric.buildActivity(EditarItem.class, open).setup().get();
    }

    @Test
    public void editedTextIsSavedAndStopsPastTwentyFourLines() {
        Fixtures.started();
        int item = Fixtures.textItem(Fixtures.subject("20260110", "Kitchen"), "old text", 1);
        EditarItem form = edit(item);
        EditText text = form.findViewById(R.id.txt_conteudo);
        assertEquals("old text", text.getText().toString());
        text.setText(lines(24));
        assertTrue(text.isEnabled());
        // Twenty-five lines disable the field, but the whole text is still saved.
        text.setText(lines(25));
        assertFalse(text.isEnabled());
        form.findViewById(R.id.btn_gravar_conteudo).performClick();
        assertTrue(form.isFinishing());
        assertEquals(lines(25), Fixtures.text("select conteudo from itens where _id=?", "" + item));
    }

    @Test
    public void editedTextIsSavedAsATextModel() {
        Fixtures.started();
        int item = Fixtures.textItem(Fixtures.subject("20260110", "Kitchen"), "old text", 1);
        EditarItem form = edit(item);
        ((EditText) form.findViewById(R.id.txt_conteudo)).setText("standard clause");
        // Saving as a model takes a confirmation and then a name. It writes a modelos row with
        // tipo 1 and leaves the item's own text unchanged.
        form.findViewById(R.id.btn_gravar_textopre).performClick();
        Dialogs.answer(DialogInterface.BUTTON_POSITIVE);
        Dialogs.input().setText("Clause");
        Dialogs.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        assertEquals("Clause|standard clause", Fixtures.text("select descricao||'|'||texto from modelos where tipo=1"));
        assertEquals("old text", Fixtures.text("select conteudo from itens where _id=?", "" + item));
    }

    @Test
    public void calculatorOpensTheFirstInstalledCalculator() {
        Fixtures.started();
        EditarItem form = edit(Fixtures.textItem(Fixtures.subject("20260110", "Kitchen"), "a", 1));
        form.findViewById(R.id.btn_calculadora).performClick();
        // With no matching app installed, the button starts nothing.
        assertNull(shadowOf(form).getNextStartedActivity());
        ComponentName calculator = new ComponentName("com.example.calculator", "com.example.calculator.Main");
        ShadowPackageManager packages = shadowOf(form.getPackageManager());
        packages.addActivityIfNotPresent(calculator);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only a launcher activity in a calculator-named package is registered, and it is then the
        // one started.
        packages.addIntentFilterForActivity(calculator, launcher);
        form.findViewById(R.id.btn_calculadora).performClick();
        Intent started = shadowOf(form).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.example.calculator", started.getComponent().getPackageName());
    }

    /**
     * Seeds a text model. Tipo 1 is the kind that the model picker and the "save as model" action
     * use.
     */
    static void textModel(String name, String text) {
        ContentValues v = new ContentValues();
        v.put("descricao", name);
        v.put("tipo", 1);
        v.put("texto", text);
        Fixtures.insert("modelos", v);
    }

    @Test
    public void textModelBecomesAnItemOrIsDeleted() {
        Fixtures.started();
        int subject = Fixtures.subject("20260110", "Kitchen");
        textModel("Clause", "standard clause");
        textModel("Note", "a note");
        SelecionarModelosTexto models = add(subject, R.id.addtextopre, SelecionarModelosTexto.class);
        TableLayout table = models.findViewById(R.id.show_itens_modelos);
        assertEquals(2, table.getChildCount());
        // Row 1 is Note, the second one inserted. A long click on Button1 followed by confirm
        // deletes it from modelos and from the table.
        table.getChildAt(1).findViewById(R.id.Button1).performLongClick();
        Dialogs.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Clause", Fixtures.text("select group_concat(descricao) from modelos where tipo=1"));
        assertEquals(1, table.getChildCount());
        // Button2 turns the remaining model into an item with the default title and tipo 1, and
        // closes the picker.
        table.getChildAt(0).findViewById(R.id.Button2).performClick();
        assertTrue(models.isFinishing());
        assertEquals(subject + "|Type a title|standard clause|1",
                Fixtures.text("select idpedido||'|'||titulo||'|'||conteudo||'|'||tipo from itens"));
    }
}

/*
 * Robolectric tests of the subject list ListaAssunto cover paging ten rows at a time, search over
 * the lines and the status, the exit prompt and the permission request. Other tests cover the new
 * and edit forms (NovoAssunto, EditarAssunto) and the delete that also removes items and the PDF.
 * Dates are stored as yyyyMMdd and shown by locale: yyyy-MM-dd by default, dd/MM/yyyy under the pt
 * qualifier. The rows and cell helpers read the list's TableLayout directly, so the checks see
 * exactly what the screen shows.
 */
package br.com.torlavex.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SubjectsTest {

    static int rows(ListaAssunto list) {
        return ((TableLayout) list.findViewById(R.id.tabela_itens)).getChildCount();
    }

    /**
     * Returns the text of the view with the given id inside the chosen row, so a test can read any
     * label or value of a row.
     */
    static String cell(ListaAssunto list, int row, int id) {
        TableLayout table = list.findViewById(R.id.tabela_itens);
        return ((TextView) table.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listPagesTenAtATimeWithinBoundsAndShowsTheLabels() {
        Fixtures.started();
        // Twelve subjects dated 20260110 to 20260121, so the newest date is Subject 21.
        for (int i = 10; i < 22; i++) {
            Fixtures.subject("202601" + i, "Subject " + i);
        }
        ListaAssunto list = Robolectric.buildActivity(ListaAssunto.class).setup().get();
        // The first page holds 10 rows with the newest date first, and shows the label and the
        // date as 2026-01-21.
        assertEquals(10, rows(list));
        assertEquals("Subject 21", cell(list, 0, R.id.linha1));
        assertEquals("Customer:", cell(list, 0, R.id.rt_linha1));
        assertEquals("2026-01-21", cell(list, 0, R.id.dataaula));
        // Going back from the first page keeps it.
        list.findViewById(R.id.btn_menos).performClick();
        assertEquals("Subject 21", cell(list, 0, R.id.linha1));
        list.findViewById(R.id.btn_mais).performClick();
        // The second page holds the remaining 2 of the 12.
        assertEquals(2, rows(list));
        ((SearchView) list.findViewById(R.id.searchView1)).setQuery("Subject 2", true);
        // "Subject 2" matches only Subject 20 and Subject 21.
        assertEquals(2, rows(list));
        // Paging after the search shows Subject 11 and Subject 10, which is the second page of the
        // unfiltered list.
        list.findViewById(R.id.btn_mais).performClick();
        assertEquals(2, rows(list));
        assertEquals("Subject 10", cell(list, 1, R.id.linha1));
        list.findViewById(R.id.btn_menos).performClick();
        // Going back returns to a full first page of 10.
        assertEquals(10, rows(list));
    }

    @Test
    public void searchFindsAnyOfTheFiveLinesAndTheStatus() {
        Fixtures.started();
        Fixtures.subject("20260110", "Kitchen");
        int garden = Fixtures.subject("20260111", "Garden");
        // The Garden subject gets a fourth line and a Closed status, so both fields can be
        // searched.
        Fixtures.exec("update pedidos set linha4='north wall', status='Closed' where _id=?", garden);
        ListaAssunto list = Robolectric.buildActivity(ListaAssunto.class).setup().get();
        SearchView search = list.findViewById(R.id.searchView1);
        search.setQuery("north", true);
        assertEquals(1, rows(list));
        assertEquals("Garden", cell(list, 0, R.id.linha1));
        // "clos" finds the status regardless of case.
        search.setQuery("clos", true);
        assertEquals(1, rows(list));
        // An empty query lists every subject again.
        search.setQuery("", false);
        assertEquals(2, rows(list));
    }

    @Test
    public void backAsksBeforeLeaving() {
        ListaAssunto list = Fixtures.subjectsList();
        list.onBackPressed();
        // The negative answer keeps the list open, and only the positive answer finishes it.
        Dialogs.answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(list.isFinishing());
        list.onBackPressed();
        Dialogs.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
    }

    @Test
    public void asksForCameraAndStorageAndReportsTheAnswer() {
        ListaAssunto list = Fixtures.subjectsList();
        // The list asks for camera and storage permissions, in that order, when it opens.
        String[] asked = shadowOf(list).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[1]);
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        list.onRequestPermissionsResult(1, asked, new int[] {granted, granted});
        assertEquals("Permissions granted", ShadowToast.getTextOfLatestToast());
        // If any permission is denied, the permissao message shows instead of the toast.
        list.onRequestPermissionsResult(1, asked, new int[] {granted, denied});
        assertEquals(list.getString(R.string.permissao), Dialogs.message());
    }

    @Test
    public void newSubjectIsSavedWithThePickedDateAndItsLines() {
        ListaAssunto list = Fixtures.subjectsList();
        list.findViewById(R.id.Button1).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        NovoAssunto form = Robolectric.buildActivity(NovoAssunto.class, next).setup().get();
        assertEquals("Customer:", ((TextView) form.findViewById(R.id.lbl_linha1)).getText().toString());
        form.findViewById(R.id.data).performClick();
        // The month is zero-based as in DatePicker, so 2 shows as March: 2025-03-07 on screen and
        // 20250307 in the database.
        Dialogs.pickDate(2025, 2, 7);
        assertEquals("2025-03-07", ((TextView) form.findViewById(R.id.data)).getText().toString());
        int[] fields = {R.id.txt_linha1, R.id.txt_linha2, R.id.txt_linha3, R.id.txt_linha4, R.id.txt_linha5};
        for (int i = 0; i < 5; i++) {
            ((EditText) form.findViewById(fields[i])).setText("value " + (i + 1));
        }
        form.findViewById(R.id.btn_gravar_assunto).performClick();
        assertTrue(form.isFinishing());
        // A new subject is saved with status Ativo.
        assertEquals("20250307|value 1|value 5|Ativo",
                Fixtures.text("select data||'|'||linha1||'|'||linha5||'|'||status from pedidos"));
    }

    @Test
    @Config(qualifiers = "pt")
    public void portugueseShowsDayFirstDatesAndLabels() {
        Fixtures.started();
        int id = Fixtures.subject("20260315", "Cozinha");
        ListaAssunto list = Robolectric.buildActivity(ListaAssunto.class).setup().get();
        // Under pt the list shows day first and the label Cliente:, while the stored value stays
        // 20260315.
        assertEquals("15/03/2026", cell(list, 0, R.id.dataaula));
        assertEquals("Cliente:", cell(list, 0, R.id.rt_linha1));
        Intent edit = new Intent(list, EditarAssunto.class).putExtra("idped", id);
        EditarAssunto form = Robolectric.buildActivity(EditarAssunto.class, edit).setup().get();
        assertEquals("15/03/2026", ((TextView) form.findViewById(R.id.data)).getText().toString());
    }

    @Test
    public void editSubjectChangesItsDateAndLines() {
        ListaAssunto list = Fixtures.subjectsList();
        int id = Fixtures.subject("20260110", "Kitchen");
        // onStart is called so the list shows the subject added after it was built.
        list.onStart();
        ((TableLayout) list.findViewById(R.id.tabela_itens)).getChildAt(0).findViewById(R.id.editar).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(id, next.getIntExtra("idped", 0));
        EditarAssunto form = Robolectric.buildActivity(EditarAssunto.class, next).setup().get();
        EditText line1 = form.findViewById(R.id.txt_linha1);
        assertEquals("Kitchen", line1.getText().toString());
        assertEquals("2026-01-10", ((TextView) form.findViewById(R.id.data)).getText().toString());
        form.findViewById(R.id.data).performClick();
        Dialogs.pickDate(2026, 11, 24);
        line1.setText("Kitchen and pantry");
        form.findViewById(R.id.btn_gravar_assunto).performClick();
        assertEquals("20261224|Kitchen and pantry|line 5",
                Fixtures.text("select data||'|'||linha1||'|'||linha5 from pedidos where _id=?", "" + id));
    }

    @Test
    public void deleteRemovesTheSubjectItsItemsAndItsPdf() throws Exception {
        Fixtures.started();
        int keep = Fixtures.subject("20260110", "Keep");
        int gone = Fixtures.subject("20260111", "Gone");
        Fixtures.textItem(gone, "text", 1);
        Fixtures.textItem(keep, "text", 1);
        // An empty file stands in the place of the subject's report so the delete can be seen
        // removing it.
        File pdf = new File(Environment.getExternalStorageDirectory(), "Measure/Doc-" + gone + ".pdf");
        pdf.getParentFile().mkdirs();
        assertTrue(pdf.createNewFile());
        ListaAssunto list = Robolectric.buildActivity(ListaAssunto.class).setup().get();
        // The first row is Gone, the later date. Deleting it removes its PDF and its items, and
        // leaves Keep and Keep's item.
        list.findViewById(R.id.deletar).performLongClick();
        Dialogs.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(pdf.exists());
        assertEquals("Keep", Fixtures.text("select group_concat(linha1) from pedidos"));
        assertEquals("" + keep, Fixtures.text("select group_concat(idpedido) from itens"));
        assertEquals(1, rows(list));
    }
}

/*
 * Tests MnItens, the list of one subject's items. Rows come from itens in stored order, and each
 * row's views change an item's title, date, place or existence. Each test seeds data through
 * Fixtures, opens the screen with the subject id in the idped extra, and checks both the table
 * rows and the stored columns. Rows are found by index in tabela_itens, so the checks after each
 * change expect the table to show the new state.
 */
package br.com.torlavex.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

    static MnItens items(int subject) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MnItens.class).putExtra("idped", subject);
        return Robolectric.buildActivity(MnItens.class, open).setup().get();
    }

    static View row(MnItens screen, int index) {
        return ((TableLayout) screen.findViewById(R.id.tabela_itens)).getChildAt(index);
    }

    static String titles(int subject) {
        // The ordered subquery fixes the order in which group_concat joins the titles, so the
        // string reads like the list from top to bottom.
        return Fixtures.text("select group_concat(titulo, ',') from (select titulo from itens where idpedido=? order by sequencia)", "" + subject);
    }

    @Test
    public void itemsListInSequenceAndMoveUpSwapsWithTheOneAbove() {
        Fixtures.started();
        int subject = Fixtures.subject("20260110", "Kitchen");
        Fixtures.textItem(subject, "a", 5);
        Fixtures.imageItem(subject, 1);
        Fixtures.textItem(subject, "c", 0);
        MnItens screen = items(subject);
        assertEquals("image 1,text 0,text 5", titles(subject));
        assertEquals("image 1", ((TextView) row(screen, 0).findViewById(R.id.titulo)).getText().toString());
        // Row 1 shows the stored text content of item "text 0".
        assertEquals("c", ((TextView) row(screen, 1).findViewById(R.id.linha_conteudo)).getText().toString());
        // Dates are stored as yyyyMMdd and shown as yyyy-MM-dd under the default locale.
        assertEquals("2026-01-10", ((TextView) row(screen, 0).findViewById(R.id.data)).getText().toString());
        // Button3 on a row swaps that item with the one above it, both in the stored order and on
        // screen.
        row(screen, 1).findViewById(R.id.Button3).performClick();
        assertEquals("text 0,image 1,text 5", titles(subject));
        // On the top row, the same button leaves the order unchanged.
        row(screen, 0).findViewById(R.id.Button3).performClick();
        assertEquals("text 0,image 1,text 5", titles(subject));
        assertEquals("text 0", ((TextView) row(screen, 0).findViewById(R.id.titulo)).getText().toString());
    }

    @Test
    public void titleDateAndDeleteChangeTheItem() {
        Fixtures.started();
        int subject = Fixtures.subject("20260110", "Kitchen");
        int item = Fixtures.textItem(subject, "a", 1);
        MnItens screen = items(subject);
        row(screen, 0).findViewById(R.id.titulo).performClick();
        EditText title = Dialogs.input();
        assertEquals("text 1", title.getText().toString());
        title.setText("North wall");
        Dialogs.answer(DialogInterface.BUTTON_POSITIVE);
        row(screen, 0).findViewById(R.id.data).performClick();
        // Month 4 is May, so the stored date becomes 20260502.
        Dialogs.pickDate(2026, 4, 2);
        assertEquals("North wall|20260502", Fixtures.text("select titulo||'|'||data from itens where _id=?", "" + item));
        assertEquals("2026-05-02", ((TextView) row(screen, 0).findViewById(R.id.data)).getText().toString());
        // Deleting needs a long press and then a confirmation.
        row(screen, 0).findViewById(R.id.Button1).performLongClick();
        Dialogs.answer(DialogInterface.BUTTON_POSITIVE);
        // A null result means itens has no rows left at all.
        assertNull(Fixtures.text("select _id from itens"));
        assertEquals(0, ((TableLayout) screen.findViewById(R.id.tabela_itens)).getChildCount());
    }

    @Test
    @Config(qualifiers = "pt")
    public void portugueseDatePickerStartsFromTheDayFirstDate() {
        Fixtures.started();
        int subject = Fixtures.subject("20260110", "Cozinha");
        int item = Fixtures.textItem(subject, "a", 1);
        MnItens screen = items(subject);
        TextView date = row(screen, 0).findViewById(R.id.data);
        // Under the pt locale the date is shown as dd/MM/yyyy.
        assertEquals("10/01/2026", date.getText().toString());
        date.performClick();
        // Day 31 of month 0 is stored as 20260131, so the picker read the day-first date
        // correctly.
        Dialogs.pickDate(2026, 0, 31);
        assertEquals("20260131", Fixtures.text("select data from itens where _id=?", "" + item));
    }

    @Test
    public void editOpensTheItemsEditorAndAddAndPdfOpenTheirScreens() {
        Fixtures.started();
        int subject = Fixtures.subject("20260110", "Kitchen");
        int text = Fixtures.textItem(subject, "a", 1);
        int image = Fixtures.imageItem(subject, 2);
        MnItens screen = items(subject);
        // The row's edit view carries the item's id as its view id, so looking it up by that id
        // finds it.
        row(screen, 0).findViewById(text).performClick();
        // Text items open EditarItem for a result, while image items start Editor without one.
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(EditarItem.class.getName(), next.getComponent().getClassName());
        assertEquals(text, next.getIntExtra("iditem", 0));
        row(screen, 1).findViewById(image).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Editor.class.getName(), next.getComponent().getClassName());
        assertEquals(image, next.getIntExtra("iditem", 0));
        screen.findViewById(R.id.addpg).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MnTipos.class.getName(), next.getComponent().getClassName());
        assertEquals(subject, next.getIntExtra("idped", 0));
        screen.findViewById(R.id.pdf).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SendPed.class.getName(), next.getComponent().getClassName());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pdfOfASubjectWithoutItemsShowsAnAlert() {
        Fixtures.started();
        MnItens screen = items(Fixtures.subject("20260110", "Kitchen"));
        screen.findViewById(R.id.pdf).performClick();
        // With no items, nothing is started and an alert with naohaconteudo is shown instead.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.naohaconteudo), Dialogs.message());
    }
}

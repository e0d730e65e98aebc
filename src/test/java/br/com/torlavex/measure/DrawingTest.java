/*
 * Exercises the drawing editor end to end. It seeds a subject and an image item, opens Editor on
 * item 1, and feeds touch gestures into its drawingView. It then reads back either the PNG saved
 * to itens.image or a bitmap drawn from the view. editor(), choose(), drag() and saved() are the
 * steps the tests share, and saved() reads the item that editor() created. The pixel checks sample
 * points that only the intended strokes cover, so they depend on the spinner order of shapes and
 * colours.
 */
package br.com.torlavex.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

    @Test
    public void imageModelBecomesADrawingItemOrIsDeletedButNotTheBlankPage() {
        // The database already holds one image model, the blank page, so the model inserted here
        // is listed second.
        Fixtures.subjectsList();
        int subject = Fixtures.subject("20260110", "Kitchen");
        ContentValues model = new ContentValues();
        model.put("descricao", "Floor plan");
        model.put("tipo", 2);
        model.put("image", Fixtures.png(30, 40, Color.GREEN));
        Fixtures.insert("modelos", model);
        SelecionarModelos models = TextItemsTest.add(subject, R.id.addrascunho, SelecionarModelos.class);
        TableLayout table = models.findViewById(R.id.show_itens_modelos);
        assertEquals(2, table.getChildCount());
        View blank = table.getChildAt(0);
        // The blank page's Button1 is hidden, so only models that were added can be deleted.
        assertEquals(View.GONE, blank.findViewById(R.id.Button1).getVisibility());
        // Deletion needs a long press and a confirmation. After it, modelos holds only id 1 among
        // rows of type 2.
        button(table.getChildAt(1), R.string.excluir).performLongClick();
        Dialogs.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", Fixtures.text("select group_concat(_id) from modelos where tipo=2"));
        // Once the row is deleted, only the blank page's row remains, at index 0.
        button(table.getChildAt(0), R.string.escolher).performClick();
        Intent next = shadowOf(models).getNextStartedActivity();
        assertEquals(Editor.class.getName(), next.getComponent().getClassName());
        // The item's id comes back as an int extra and is made into a String for Fixtures.text to
        // bind.
        String item = "" + next.getIntExtra("iditem", 0);
        assertEquals(subject + "|Type a title|2", Fixtures.text("select idpedido||'|'||titulo||'|'||tipo from itens where _id=?", item));
        // Comparing hex strings compares the two blobs byte for byte, so the item holds an exact
        // copy of the blank page's image.
        assertEquals(Fixtures.text("select hex(image) from modelos where _id=1"), Fixtures.text("select hex(image) from itens where _id=?", item));
    }

    /** The row's button with this word: the screen gives its buttons the model's id. */
    static View button(View row, int word) {
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, row.getContext().getString(word), View.FIND_VIEWS_WITH_TEXT);
        // Fails unless exactly one view in the row shows the word, so a label used twice in one
        // row breaks the lookup.
        assertEquals(1, found.size());
        return found.get(0);
    }

    static Editor editor() {
        Fixtures.subjectsList();
        int subject = Fixtures.subject("20260110", "Kitchen");
        // Copies the blob of modelos row 1 into a new image item. On a fresh database this insert
        // gets _id 1, which the intent and saved() both assume.
        Fixtures.exec("insert into itens (idpedido, data, titulo, tipo, sequencia, image) select ?, '20260110', 't', 2, 1, image from modelos where _id=1", subject);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Editor.class).putExtra("iditem", 1);
        Editor editor = Robolectric.buildActivity(Editor.class, open).setup().get();
        // Lets work posted during setup run before the tests read drawingView's size or touch it.
        shadowMainLooper().idleFor(Duration.ofMillis(50));
        return editor;
    }

    static void drag(Editor editor, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // A down, one move to the midpoint and an up, 10 ms apart. When the start and end points
        // are equal, the gesture is a tap at that point.
        editor.drawingView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        editor.drawingView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        editor.drawingView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    static void choose(Editor editor, int shape, int colour) {
        ((Spinner) editor.findViewById(R.id.spinner1)).setSelection(shape);
        ((Spinner) editor.findViewById(R.id.spinner2)).setSelection(colour);
        // Spinner selections reach their listeners through the main looper, so the next drag uses
        // the new shape and colour only after this idle.
        shadowMainLooper().idle();
    }

    static Bitmap saved() {
        // Always reads item 1, the item editor() created.
        return Fixtures.image("select image from itens where _id=1");
    }

    @Test
    public void strokesInTheChosenShapeAndColourAreSavedToTheItem() {
        Editor editor = editor();
        assertTrue(editor.drawingView.getWidth() > 0);
        assertNotNull(((ImageView) editor.findViewById(R.id.imageView1)).getDrawable());
        // The red pixel expected at (20,50) lies on the left edge of the box from (20,20) to
        // (80,80), not on its diagonal. That check pins what shape 1 with colour 1 draws.
        choose(editor, 1, 1);
        drag(editor, 20, 20, 80, 80);
        choose(editor, 0, 3);
        drag(editor, 100, 20, 100, 80);
        // imageButton3 removes the latest stroke, so the vertical line at x=100 is gone and
        // (100,50) stays white. imageButton4 saves the image and finishes the screen.
        editor.findViewById(R.id.imageButton3).performClick();
        editor.findViewById(R.id.imageButton4).performClick();
        assertTrue(editor.isFinishing());
        Bitmap image = saved();
        assertEquals(Color.RED, image.getPixel(20, 50));
        assertEquals(Color.WHITE, image.getPixel(100, 50));
    }

    @Test
    public void shapesAreDrawnWhicheverWayTheyAreDragged() {
        Editor editor = editor();
        // Each drag heads for the centre from a different corner, so every combination of left or
        // right with up or down is covered.
        int[][] drags = {{20, 20, 80, 80}, {180, 20, 120, 80}, {20, 180, 80, 120}, {180, 180, 120, 120}};
        for (int shape : new int[] {1, 2, 5, 6}) {
            choose(editor, shape, 1);
            for (int[] d : drags) {
                drag(editor, d[0], d[1], d[2], d[3]);
            }
            // Draws the view into a 200x200 bitmap, so shapes are checked without saving the item.
            Bitmap bm = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            editor.drawingView.draw(new Canvas(bm));
            for (int[] d : drags) {
                // Samples the top edge's midpoint, one pixel inside. For {180,20,120,80} that is
                // x=(180+120)/2=150 and y=min(20,80)+1=21.
                int x = (d[0] + d[2]) / 2;
                int y = Math.min(d[1], d[3]) + 1;
                assertEquals("shape " + shape + " dragged from " + d[0] + "," + d[1], Color.RED, bm.getPixel(x, y));
            }
            // One removal per drag clears the view before the next shape is tried.
            for (int i = 0; i < drags.length; i++) {
                editor.findViewById(R.id.imageButton3).performClick();
            }
        }
    }

    @Test
    public void textGoesWhereTheDrawingIsTouchedNext() {
        Editor editor = editor();
        // imageButton2 asks for the text through a dialog with a text box.
        editor.findViewById(R.id.imageButton2).performClick();
        Dialogs.input().setText("WWWW");
        Dialogs.answer(DialogInterface.BUTTON_POSITIVE);
        // A zero-length drag is the tap that places the text.
        drag(editor, 10, 60, 10, 60);
        editor.findViewById(R.id.imageButton4).performClick();
        Bitmap image = saved();
        int ink = 0;
        // Counts the non-white pixels in the 90x20 box to the right of and above the tap. More
        // than 50 of those 1800 pixels means the text landed there.
        for (int x = 10; x < 100; x++) {
            for (int y = 40; y < 60; y++) {
                ink += image.getPixel(x, y) == Color.WHITE ? 0 : 1;
            }
        }
        assertTrue(ink > 50);
    }

    @Test
    public void longPressOnSaveKeepsTheDrawingAsAnImageModel() {
        Editor editor = editor();
        choose(editor, 0, 0);
        drag(editor, 10, 10, 90, 10);
        View save = editor.findViewById(R.id.imageButton4);
        long t = SystemClock.uptimeMillis();
        // Holds the button down past the long-press timeout by advancing the looper's clock, then
        // releases it. The long-click handler runs instead of the click, which would save and
        // finish.
        save.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowMainLooper().idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        save.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowMainLooper().idle();
        assertFalse(editor.isFinishing());
        // Two dialogs follow: a confirmation first, then a box for the model's name.
        Dialogs.answer(DialogInterface.BUTTON_POSITIVE);
        Dialogs.input().setText("Wall");
        Dialogs.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Wall|2", Fixtures.text("select descricao||'|'||tipo from modelos where _id=2"));
        assertEquals(Color.BLACK, Fixtures.image("select image from modelos where _id=2").getPixel(50, 10));
        // The new model differs from the blank page, so the stored image carries the black line.
        assertNotEquals(Fixtures.text("select hex(image) from modelos where _id=1"), Fixtures.text("select hex(image) from modelos where _id=2"));
    }
}

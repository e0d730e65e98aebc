/*
 * Checks two things: that the help screen loads an asset page chosen by MeasureUtil.language, and
 * that each subject row shows a thumbnail. helpUrl sets that static field before building Ajuda
 * and reads the WebView's last loaded URL. The thumbnail helpers compare only the centre pixel of
 * each row's bitmap.
 */
package br.com.torlavex.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpAndThumbnailTest {

    static String helpUrl(String language) {
        // Set before the activity is built, so its setup already sees the language.
        MeasureUtil.language = language;
        Ajuda ajuda = Robolectric.buildActivity(Ajuda.class).setup().get();
        return shadowOf((WebView) ajuda.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void helpFollowsTheLanguageAndBothPagesShip() throws Exception {
        assertEquals("file:///android_asset/ajuda_pt.html", helpUrl("pt"));
        // A language other than pt gets the English page.
        assertEquals("file:///android_asset/ajuda_en.html", helpUrl("fr"));
        Application app = RuntimeEnvironment.getApplication();
        // AssetManager.open throws IOException for a missing file, so these lines fail the test if
        // either page is absent.
        app.getAssets().open("ajuda_pt.html").close();
        app.getAssets().open("ajuda_en.html").close();
    }

    @Test
    public void subjectsStartingWithALetterOrADigitEachGetAThumbnail() {
        Fixtures.subject("20260105", "Alpha");
        Fixtures.subject("20260104", "9 rows");
        ListaAssunto list = Fixtures.subjectsList();
        TableLayout table = list.findViewById(R.id.tabela_itens);
        assertEquals(2, table.getChildCount());
        // Row 0 holds the subject that starts with a letter, and row 1 the one that starts with a
        // digit.
        int letter = centre(table.getChildAt(0));
        int other = centre(table.getChildAt(1));
        assertNotEquals(letter, other);
        // The digit-led subject shows the same picture that loadOrderImage returns for -1.
        assertEquals(centre(MeasureUtil.loadOrderImage(list, -1)), other);
    }

    static int centre(View row) {
        return centre(thumbnail(row));
    }

    static Bitmap thumbnail(View row) {
        ImageView image = row.findViewById(R.id.imageFoto);
        BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
        assertNotNull(drawable);
        return drawable.getBitmap();
    }

    static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}

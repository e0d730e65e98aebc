/*
 * Tests Galeria, the screen that turns a photo into an image item. The camera path hands the app a
 * content URI and then reads the file named MeasureUtil.defaultImageName. The gallery path answers
 * ACTION_PICK with a content URI whose cursor yields a file path. picture() writes a 40x30 PNG
 * whose left half is red and right half is blue, so the shown and saved bitmaps reveal any turning
 * by where the red lands.
 */
package br.com.torlavex.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /** A 40x30 picture, red on the left and blue on the right, as a camera or gallery gives it. */
    static File picture(String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(b).drawRect(0, 0, 20, 30, red);
        // Written under Measure on external storage, creating the folder first, where the screen
        // looks for the camera's file.
        File file = new File(Environment.getExternalStorageDirectory(), "Measure/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Bitmap shown(Activity screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageFoto)).getDrawable()).getBitmap();
    }

    /** Plays the gallery: answers the pick with a picture whose file path its content URI gives. */
    static void pickFromGallery(Activity screen, File file) {
        screen.findViewById(R.id.anexar).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://gallery/images/7");
        RoboCursor cursor = new RoboCursor();
        // The cursor offers only the DATA column, holding the file path, which the screen resolves
        // from the URI.
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][] {{file.getAbsolutePath()}});
        shadowOf(screen.getContentResolver()).setCursor(uri, cursor);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void cameraPhotoIsTurnedRotatedAndSavedAsAnItemOfTheScreenSize() throws Exception {
        Fixtures.started();
        int subject = Fixtures.subject("20260110", "Kitchen");
        Galeria galeria = TextItemsTest.add(subject, R.id.addimagem, Galeria.class);
        // Save stays disabled until a picture is shown.
        assertFalse(galeria.findViewById(R.id.gravar).isEnabled());
        File earlier = picture(MeasureUtil.defaultImageName);
        galeria.findViewById(R.id.camera).performClick();
        // Opening the camera deletes any file left from an earlier photo, so a stale picture
        // cannot be shown as the new one.
        assertFalse(earlier.exists());
        Intent camera = shadowOf(galeria).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // Three bytes that do not decode as an image, so save must stay disabled after this
        // result.
        Files.write(earlier.toPath(), new byte[] {1, 2, 3});
        shadowOf(galeria).receiveResult(camera, Activity.RESULT_OK, null);
        assertFalse(galeria.findViewById(R.id.gravar).isEnabled());
        galeria.findViewById(R.id.camera).performClick();
        camera = shadowOf(galeria).getNextStartedActivityForResult().intent;
        picture(MeasureUtil.defaultImageName);
        shadowOf(galeria).receiveResult(camera, Activity.RESULT_OK, null);
        // The 40x30 picture is shown 30 wide, turned to portrait, with its red half now on top, as
        // (15,5) checks.
        assertEquals(30, shown(galeria).getWidth());
        assertEquals(Color.RED, shown(galeria).getPixel(15, 5));
        assertTrue(galeria.findViewById(R.id.gravar).isEnabled());
        galeria.findViewById(R.id.girar).performClick();
        // One press of girar moves the red to the right edge. The second press below leaves the
        // picture half turned, with red at the bottom.
        assertEquals(Color.RED, shown(galeria).getPixel(shown(galeria).getWidth() - 3, 5));
        galeria.findViewById(R.id.girar).performClick();
        galeria.findViewById(R.id.gravar).performClick();
        assertTrue(galeria.isFinishing());
        assertEquals(subject + "|Type a title|2", Fixtures.text("select idpedido||'|'||titulo||'|'||tipo from itens"));
        Bitmap saved = Fixtures.image("select image from itens");
        // The saved image is scaled to the device row's largura and altura, keeping blue at the
        // top and red at the bottom.
        assertEquals(Fixtures.count("select largura from device"), saved.getWidth());
        assertEquals(Fixtures.count("select altura from device"), saved.getHeight());
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, 2));
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() - 3));
    }

    @Test
    public void galleryPictureIsShownAndACancelledPickClosesTheScreen() throws Exception {
        Fixtures.started();
        Galeria galeria = TextItemsTest.add(Fixtures.subject("20260110", "Kitchen"), R.id.addimagem, Galeria.class);
        pickFromGallery(galeria, picture("gallery.png"));
        // A gallery picture is shown unturned, at its full 40-pixel width.
        assertEquals(40, shown(galeria).getWidth());
        assertTrue(galeria.findViewById(R.id.girar).isEnabled());
        galeria.findViewById(R.id.anexar).performClick();
        // Cancelling the pick finishes the screen.
        shadowOf(galeria).receiveResult(shadowOf(galeria).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(galeria.isFinishing());
    }
}

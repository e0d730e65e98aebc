/*
 * These tests cover the report screen (SendPed), the backup screen (GeraBackup) and the restore
 * screen (RestaurarBackup). Both files are built off the main thread. waitForFileLine polls the
 * screen's datafile line while idling the main looper, and the tests read the file name from that
 * line. The report PDFs are loaded with PDFBox and checked for page count and pixel placement. The
 * backup is compared byte for byte with the database and then restored through the file chooser
 * dialogs. Open and mail actions are checked as chooser intents, and whether they are allowed
 * depends on the file existing and on the network state.
 */
package br.com.torlavex.measure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReportAndBackupTest {

    /** Runs the main looper until the screen's file line names a file, as the worker thread ends. */
    static String waitForFileLine(Activity activity, String prefix) throws InterruptedException {
        TextView line = activity.findViewById(R.id.datafile);
        // Polls at most 400 times at 50 ms, about 20 seconds. Each pass idles the main looper so
        // updates posted by the worker run. The line is returned whether or not it matched, so
        // callers must check the prefix themselves.
        for (int i = 0; i < 400 && !line.getText().toString().startsWith(prefix); i++) {
            Thread.sleep(50);
            shadowMainLooper().idle();
        }
        return line.getText().toString();
    }

    /**
     * Report screens take the subject id under "idped", unlike the gallery's "idpro".
     */
    static Intent withSubject(Class<?> screen, int subject) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("idped", subject);
    }

    @Test
    public void reportOfFiveItemsHasTwoPages() throws Exception {
        Fixtures.started();
        int subject = Fixtures.subject("20260110", "Kitchen");
        // Five items alternate text and image in positions 1 to 5. The assert expects them to need
        // exactly two pages.
        Fixtures.textItem(subject, "first text", 1);
        Fixtures.imageItem(subject, 2);
        Fixtures.textItem(subject, "second text", 3);
        Fixtures.imageItem(subject, 4);
        Fixtures.textItem(subject, "fifth item, on page two", 5);
        SendPed send = Robolectric.buildActivity(SendPed.class, withSubject(SendPed.class, subject)).setup().get();
        send.findViewById(R.id.btn_gerar).performClick();
        // The line starts with the file name followed by a space, which is why the prefix includes
        // ".pdf ".
        assertTrue(waitForFileLine(send, "Doc-").startsWith("Doc-" + subject + ".pdf "));
        File pdf = new File(Environment.getExternalStorageDirectory(), "Measure/Doc-" + subject + ".pdf");
        try (PDDocument document = Loader.loadPDF(pdf)) {
            assertEquals(2, document.getNumberOfPages());
        }
    }

    @Test
    public void reportKeepsAWideImageAndALongTextInTheirCells() throws Exception {
        Fixtures.started();
        int subject = Fixtures.subject("20260110", "Kitchen");
        // The image item's picture is replaced by an 80x60 blue PNG, wider than it is tall.
        Fixtures.exec("update itens set image=? where _id=?", Fixtures.png(80, 60, Color.BLUE), Fixtures.imageItem(subject, 1));
        // Sixty short lines make a text far longer than one cell.
        Fixtures.textItem(subject, String.join("\n", Collections.nCopies(60, "line")), 2);
        SendPed send = Robolectric.buildActivity(SendPed.class, withSubject(SendPed.class, subject)).setup().get();
        send.findViewById(R.id.btn_gerar).performClick();
        assertTrue(waitForFileLine(send, "Doc-").startsWith("Doc-"));
        try (PDDocument document = Loader.loadPDF(new File(Environment.getExternalStorageDirectory(), "Measure/Doc-" + subject + ".pdf"))) {
            PDResources resources = document.getPage(0).getResources();
            // Page 0 is read through its first image XObject, and the pixel checks below use that
            // image's coordinates.
            BufferedImage page = ((PDImageXObject) resources.getXObject(resources.getXObjectNames().iterator().next())).getImage();
            // Blue at (150,200) with white at (285,200) and (5,200) shows the wide image scaled
            // inside its cell with margins on both sides.
            assertEquals(Color.BLUE, page.getRGB(150, 200));
            assertEquals(Color.WHITE, page.getRGB(285, 200));
            assertEquals(Color.WHITE, page.getRGB(5, 200));
            // This rectangle must stay all white, which shows the 60-line text does not run into
            // that part of the page. The message names the first pixel that is not white.
            for (int y = 470; y < 820; y++) {
                for (int x = 298; x < 580; x++) {
                    assertEquals(x + "," + y, Color.WHITE, page.getRGB(x, y));
                }
            }
        }
    }

    @Test
    public void backupCopiesTheDatabaseAndRestoreBringsDeletedRowsBack() throws Exception {
        Fixtures.started();
        Fixtures.subject("20260110", "Kitchen");
        GeraBackup backup = Robolectric.buildActivity(GeraBackup.class).setup().get();
        backup.findViewById(R.id.btn_gerar).performClick();
        // A gerandobackup dialog is up while the copy runs, and an operacaoconcluida dialog
        // replaces it when the copy ends.
        assertEquals(backup.getString(R.string.gerandobackup), Dialogs.title());
        // The backup name is the first word of the file line and starts with APP_.
        String name = waitForFileLine(backup, "APP_").split(" ")[0];
        assertEquals(backup.getString(R.string.operacaoconcluida), Dialogs.title());
        File file = new File(Environment.getExternalStorageDirectory(), "Measure/" + name);
        byte[] database = Files.readAllBytes(RuntimeEnvironment.getApplication().getDatabasePath("dbcoleta").toPath());
        // The backup is a byte-for-byte copy of the dbcoleta database file.
        assertArrayEquals(database, Files.readAllBytes(file.toPath()));

        // Deleting every subject before restoring shows that the restore brings the Kitchen row
        // back.
        Fixtures.exec("delete from pedidos");
        RestaurarBackup restore = Robolectric.buildActivity(RestaurarBackup.class).setup().get();
        restore.findViewById(R.id.btn_procurar).performClick();
        pick("Measure");
        pick(name);
        Dialogs.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Fixtures.count("select count(*) from pedidos where linha1='Kitchen'"));
    }

    /** Taps an entry of the file chooser's current dialog. */
    static void pick(String entry) {
        AlertDialog chooser = Dialogs.latest();
        // indexOf gives -1 when the entry is not listed, and the assert message then names the
        // missing entry.
        int index = Arrays.asList(shadowOf(chooser).getItems()).indexOf(entry);
        assertTrue(entry, index >= 0);
        shadowOf(chooser).clickOnItem(index);
    }

    /**
     * View and send intents are wrapped in ACTION_CHOOSER. This returns the inner intent from
     * EXTRA_INTENT.
     */
    static Intent chosen(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void reportIsOpenedOrMailedOnceGeneratedAndMailNeedsANetwork() throws Exception {
        Fixtures.started();
        int subject = Fixtures.subject("20260110", "Kitchen");
        Fixtures.textItem(subject, "text", 1);
        SendPed send = Robolectric.buildActivity(SendPed.class, withSubject(SendPed.class, subject)).setup().get();
        // Before any generation, the file line shows pdfnaogerado, and tapping open only shows a
        // toast with the same text.
        assertEquals(send.getString(R.string.pdfnaogerado), ((TextView) send.findViewById(R.id.datafile)).getText().toString());
        send.findViewById(R.id.btn_abrir).performClick();
        assertEquals(send.getString(R.string.pdfnaogerado), ShadowToast.getTextOfLatestToast());
        send.findViewById(R.id.btn_gerar).performClick();
        waitForFileLine(send, "Doc-");
        send.findViewById(R.id.btn_abrir).performClick();
        Intent view = chosen(send);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Opening uses ACTION_VIEW with the PDF type and the file provider URI of
        // Measure/Doc-<id>.pdf.
        assertEquals("content://br.com.torlavex.measure.fileprovider/external_files/Measure/Doc-" + subject + ".pdf", view.getData().toString());
        // With MenuAndSettingsTest.network(-1), the mail button starts nothing and shows the
        // ativewifi message. With TYPE_WIFI, it sends.
        MenuAndSettingsTest.network(-1);
        send.findViewById(R.id.btn_email).performClick();
        assertNull(shadowOf(send).getNextStartedActivity());
        assertEquals(send.getString(R.string.ativewifi), Dialogs.message());
        MenuAndSettingsTest.network(ConnectivityManager.TYPE_WIFI);
        send.findViewById(R.id.btn_email).performClick();
        Intent mail = chosen(send);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail attaches the same URI that the open action viewed.
        assertEquals(view.getData(), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backupIsSentOnceGeneratedAndADeclinedRestoreChangesNothing() throws Exception {
        Fixtures.started();
        GeraBackup backup = Robolectric.buildActivity(GeraBackup.class).setup().get();
        backup.findViewById(R.id.btn_send).performClick();
        // Sending before any backup exists only shows the naogerado toast.
        assertEquals(backup.getString(R.string.naogerado), ShadowToast.getTextOfLatestToast());
        backup.findViewById(R.id.btn_gerar).performClick();
        String name = waitForFileLine(backup, "APP_").split(" ")[0];
        backup.findViewById(R.id.btn_send).performClick();
        Intent mail = chosen(backup);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail subject is the backup's file name, and the attachment URI ends with its path
        // under Measure.
        assertEquals(name, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Measure/" + name));

        // This subject is added after the backup was taken. Declining the restore finishes the
        // screen and keeps it, so the count stays 1.
        Fixtures.subject("20260110", "Kitchen");
        RestaurarBackup restore = Robolectric.buildActivity(RestaurarBackup.class).setup().get();
        restore.findViewById(R.id.btn_procurar).performClick();
        pick("Measure");
        pick(name);
        Dialogs.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(restore.isFinishing());
        assertEquals(1, Fixtures.count("select count(*) from pedidos"));
    }
}

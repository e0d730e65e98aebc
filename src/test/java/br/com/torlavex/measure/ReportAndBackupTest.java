package br.com.torlavex.measure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReportAndBackupTest {

    /** Runs the main looper until the screen's file line names a file, as the worker thread ends. */
    static String waitForFileLine(Activity activity, String prefix) throws InterruptedException {
        TextView line = activity.findViewById(R.id.datafile);
        for (int i = 0; i < 400 && !line.getText().toString().startsWith(prefix); i++) {
            Thread.sleep(50);
            shadowMainLooper().idle();
        }
        return line.getText().toString();
    }

    static Intent withSubject(Class<?> screen, int subject) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("idped", subject);
    }

    @Test
    public void reportOfFiveItemsHasTwoPages() throws Exception {
        Fixtures.started();
        int subject = Fixtures.subject("20260110", "Kitchen");
        Fixtures.textItem(subject, "first text", 1);
        Fixtures.imageItem(subject, 2);
        Fixtures.textItem(subject, "second text", 3);
        Fixtures.imageItem(subject, 4);
        Fixtures.textItem(subject, "fifth item, on page two", 5);
        SendPed send = Robolectric.buildActivity(SendPed.class, withSubject(SendPed.class, subject)).setup().get();
        send.findViewById(R.id.btn_gerar).performClick();
        assertTrue(waitForFileLine(send, "Doc-").startsWith("Doc-" + subject + ".pdf "));
        File pdf = new File(Environment.getExternalStorageDirectory(), "Measure/Doc-" + subject + ".pdf");
        try (PDDocument document = Loader.loadPDF(pdf)) {
            assertEquals(2, document.getNumberOfPages());
        }
    }

    @Test
    public void backupCopiesTheDatabaseAndRestoreBringsDeletedRowsBack() throws Exception {
        Fixtures.started();
        Fixtures.subject("20260110", "Kitchen");
        GeraBackup backup = Robolectric.buildActivity(GeraBackup.class).setup().get();
        backup.findViewById(R.id.btn_gerar).performClick();
        String name = waitForFileLine(backup, "APP_").split(" ")[0];
        File file = new File(Environment.getExternalStorageDirectory(), "Measure/" + name);
        byte[] database = Files.readAllBytes(RuntimeEnvironment.getApplication().getDatabasePath("dbcoleta").toPath());
        assertArrayEquals(database, Files.readAllBytes(file.toPath()));

        Fixtures.exec("delete from pedidos");
        RestaurarBackup restore = Robolectric.buildActivity(RestaurarBackup.class).setup().get();
        restore.findViewById(R.id.btn_procurar).performClick();
        pick("Measure");
        pick(name);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        assertEquals(1, Fixtures.count("select count(*) from pedidos where linha1='Kitchen'"));
    }

    /** Taps an entry of the file chooser's current dialog. */
    static void pick(String entry) {
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        int index = Arrays.asList(shadowOf(chooser).getItems()).indexOf(entry);
        assertTrue(entry, index >= 0);
        shadowOf(chooser).clickOnItem(index);
    }
}

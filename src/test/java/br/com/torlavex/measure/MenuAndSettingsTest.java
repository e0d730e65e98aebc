/*
 * Covers the menu, sharing and the settings screens. network() plays the connection state the menu
 * checks. opened() clicks a button and returns the class of the screen it started, or null. The
 * settings tests check each choice twice: in the single device row, through Fixtures.count and
 * text, and in a screen that reads it later, such as SendPed's width or NovoAssunto's labels.
 */
package br.com.torlavex.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MenuAndSettingsTest {

    /** Plays the network: none (-1), or a connected network of the given type. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // -1 leaves no active network. Any other type gives a connected NetworkInfo of that type
        // with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static String opened(android.app.Activity from, int button) {
        from.findViewById(button).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Null means the click started no screen.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void menuOpensItsScreensAndBackupNeedsWifiOrMobileData() {
        Fixtures.started();
        // Camera and storage are granted before the screens are built, so the clicks below are
        // expected to start their screens without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListaAssunto list = Robolectric.buildActivity(ListaAssunto.class).setup().get();
        // The list's button only records a start, so the menu is built here from an intent aimed
        // at it.
        Menu menu = Robolectric.buildActivity(Menu.class, new Intent(list, Menu.class)).setup().get();
        assertEquals(Menu.class.getName(), opened(list, R.id.Button3));
        assertEquals(RestaurarBackup.class.getName(), opened(menu, R.id.btn_restore));
        assertEquals(Configuracoes.class.getName(), opened(menu, R.id.btn_config));
        assertEquals(Ajuda.class.getName(), opened(menu, R.id.btn_ajuda));
        network(-1);
        assertNull(opened(menu, R.id.btn_backup));
        assertEquals(menu.getString(R.string.ativewifi), Dialogs.message());
        // A connected Ethernet network still does not start the backup; only the Wi-Fi and mobile
        // types below do.
        network(ConnectivityManager.TYPE_ETHERNET);
        assertNull(opened(menu, R.id.btn_backup));
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(GeraBackup.class.getName(), opened(menu, R.id.btn_backup));
    }

    @Test
    public void shareSendsTheAppsLinkOnlyWithANetwork() {
        Fixtures.started();
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        network(-1);
        menu.findViewById(R.id.btn_share).performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(menu.getString(R.string.ativewifi), Dialogs.message());
        network(ConnectivityManager.TYPE_MOBILE);
        menu.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the start of the shared text is checked: it must be an https link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://"));
    }

    @Test
    public void vibrationIsStoredReadAtStartAndUsed() {
        Fixtures.started();
        Configuracoes settings = Robolectric.buildActivity(Configuracoes.class).setup().get();
        CheckBox vibrate = settings.findViewById(R.id.vibrar);
        // A fresh database has vibration off.
        assertFalse(vibrate.isChecked());
        vibrate.performClick();
        assertEquals(1, Fixtures.count("select vibrar from device"));
        // Clears the static field, so the restart below must read the value back from the device
        // row.
        MeasureUtil.vibrateMode = 0;
        Fixtures.startAfterSplash();
        // Running the launcher again loads vibrar into MeasureUtil.vibrateMode.
        assertEquals(1, MeasureUtil.vibrateMode);
        settings = Robolectric.buildActivity(Configuracoes.class).setup().get();
        vibrate = settings.findViewById(R.id.vibrar);
        assertTrue(vibrate.isChecked());
        Vibrator vibrator = (Vibrator) settings.getSystemService(Context.VIBRATOR_SERVICE);
        settings.findViewById(R.id.btnQualidade).performClick();
        // With vibration on, the quality button vibrates for 30 ms and then opens QualityPdf.
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        assertEquals(QualityPdf.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(EditarRotulos.class.getName(), opened(settings, R.id.btnEditarRotulos));
        vibrate.performClick();
        assertEquals(0, Fixtures.count("select vibrar from device"));
        // Unchecking both writes 0 and clears the static field at once.
        assertEquals(0, MeasureUtil.vibrateMode);
    }

    @Test
    public void qualityBoxesActAsOneChoiceAndSizeTheReportsImages() {
        Fixtures.started();
        int width = Fixtures.count("select largura from device");
        QualityPdf quality = Robolectric.buildActivity(QualityPdf.class).setup().get();
        CheckBox low = quality.findViewById(R.id.baixa);
        CheckBox high = quality.findViewById(R.id.alta);
        CheckBox medium = quality.findViewById(R.id.media);
        // Low quality is the choice on a fresh database.
        assertTrue(low.isChecked());
        high.performClick();
        assertTrue(high.isChecked());
        assertFalse(low.isChecked());
        assertFalse(medium.isChecked());
        // Clicking the checked box again leaves it checked, so one choice always stays set.
        high.performClick();
        assertTrue(high.isChecked());
        // High is stored as 3 and, below, medium as 2.
        assertEquals(3, Fixtures.count("select qualidade from device"));
        int subject = Fixtures.subject("20260110", "Kitchen");
        SendPed send = Robolectric.buildActivity(SendPed.class, ReportAndBackupTest.withSubject(SendPed.class, subject)).setup().get();
        // High quality takes 5% off the device's largura, using integer division: 1080 would give
        // 1080 - 54 = 1026.
        assertEquals(width - width * 5 / 100, send.width);
        medium.performClick();
        assertEquals(2, Fixtures.count("select qualidade from device"));
        send = Robolectric.buildActivity(SendPed.class, ReportAndBackupTest.withSubject(SendPed.class, subject)).setup().get();
        // Medium takes 40% off instead: 1080 would give 1080 - 432 = 648.
        assertEquals(width - width * 40 / 100, send.width);
    }

    @Test
    public void labelsMustAllBeFilledAndThenShowInTheForms() {
        Fixtures.started();
        EditarRotulos labels = Robolectric.buildActivity(EditarRotulos.class).setup().get();
        EditText first = labels.findViewById(R.id.linha1);
        EditText third = labels.findViewById(R.id.linha3);
        assertEquals("Customer:", first.getText().toString());
        first.setText("Room:");
        third.setText("");
        labels.findViewById(R.id.btn_gravar).performClick();
        // An empty label sets an error on its box, keeps the screen open and writes nothing. The
        // changed first label is not stored either.
        assertEquals(labels.getString(R.string.preenchimento), third.getError());
        assertFalse(labels.isFinishing());
        assertEquals("Customer:", Fixtures.text("select lbl1 from device"));
        third.setText("Floor:");
        labels.findViewById(R.id.btn_gravar).performClick();
        assertTrue(labels.isFinishing());
        assertEquals("Room:|Floor:", Fixtures.text("select lbl1||'|'||lbl3 from device"));
        // The saved labels appear as captions on the new-subject form and in the subjects list.
        NovoAssunto form = Robolectric.buildActivity(NovoAssunto.class).setup().get();
        assertEquals("Floor:", ((TextView) form.findViewById(R.id.lbl_linha3)).getText().toString());
        Fixtures.subject("20260110", "Kitchen");
        ListaAssunto list = Robolectric.buildActivity(ListaAssunto.class).setup().get();
        assertEquals("Room:", SubjectsTest.cell(list, 0, R.id.rt_linha1));
    }
}

/*
 * Copies the app database file dbcoleta into a dated .bkp file in the app folder on external
 * storage, and lets the user send that file through a chooser. The generate button deletes today's
 * file, shows a progress dialog and starts this class's run on a new thread, which posts the label
 * refresh and the completion dialog back to the UI thread. The file name is fixed for the day from
 * the date taken in onCreate, so each generation on the same day replaces the previous file. A
 * banner ad follows the activity lifecycle, and an interstitial is shown on back when one is
 * loaded.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GeraBackup extends Activity implements Runnable {
    private AdView adView;
    private InterstitialAd interstitialAd;
	Button btnGerar;
	Button btnSend;
	private ProgressDialog progressDialog;
	Date now;
	TextView dataFileView;
	String dateStamp;
	/**
	 * "APP_" + sortable date + ".bkp", set in onCreate and read by showBackupInfo, both buttons
	 * and run.
	 */
	String backupFileName = "";
	String emailAddress;
	/**
	 * Built by the generate click and shown by the copy thread only after a successful copy.
	 */
	AlertDialog completedDialog;

	/**
	 * Shows today's backup name and last-modified time in red, day-first for Portuguese and
	 * year-first otherwise. Only today's name is checked, so a backup from an earlier day shows as
	 * not generated.
	 */
	public void showBackupInfo() {
		String actLang = Locale.getDefault().getLanguage();

		dataFileView = (TextView) findViewById((R.id.datafile));

		File file = new File(Environment.getExternalStorageDirectory() + "/" + MeasureUtil.folderName + "/" + backupFileName);
		if (file.exists()) {
			Date lastModDate = new Date(file.lastModified());
			SimpleDateFormat targetFormat;
			if (actLang.equals("pt")) {
				targetFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			} else {
				targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			}
			String lastModStr = targetFormat.format(lastModDate);
			dataFileView.setText(file.getName() + "  - " + lastModStr);
			dataFileView.setTextColor(Color.RED);
		} else {
			dataFileView.setText(getResources().getString(R.string.naogerado));
		}
	}

	@Override
	public void onBackPressed() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
		// The screen closes whether or not an ad was ready.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gera_backup);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Carrega a proxima propaganda
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        adView = (AdView) findViewById(R.id.adView_backup);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

		String path = Environment.getExternalStorageDirectory().toString();
		File dir = new File(path, MeasureUtil.folderName);
		dir.mkdir();

		now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		String formattedDate = dateFormat.format(now);
		dateStamp = MeasureUtil.toSortableDate(formattedDate);
		// The same name for the whole day.
		backupFileName = "APP_" + dateStamp + ".bkp";

		btnGerar = (Button) findViewById(R.id.btn_gerar);
		btnGerar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MeasureUtil.vibrate(GeraBackup.this);

				File backupFileEdited = new File(Environment.getExternalStorageDirectory() + "/" + MeasureUtil.folderName
						+ "/" + backupFileName);

				if (backupFileEdited.exists()) {
					backupFileEdited.delete();
				}

				// Indeterminate is false and the dialog can be cancelled by the user.
				progressDialog = ProgressDialog.show(GeraBackup.this, getResources()
						.getString(R.string.gerandobackup), getResources().getString(R.string.aguarde), false, true);

				Thread thread = new Thread(GeraBackup.this);
				thread.start();

				// The copy thread shows this dialog once the copy has completed.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(GeraBackup.this);
				alertDialog.setTitle(getResources().getString(R.string.operacaoconcluida));
				alertDialog.setMessage(getResources().getString(R.string.enviardrive));

				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Result do OK
					}
				});
				// Set in time: the thread posts its UI work to this thread, which cannot run it
				// until this click handler returns.
				completedDialog = alertDialog.create();
			}
		});

		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MeasureUtil.vibrate(GeraBackup.this);

				File backupFile = new File(Environment.getExternalStorageDirectory() + "/" + MeasureUtil.folderName + "/"
						+ backupFileName);

				Uri uri;

				// The URI is built before the existence check; a missing file only shows a toast.
				uri = FileProvider.getUriForFile(GeraBackup.this, "br.com.torlavex.measure.fileprovider", backupFile);

				if (backupFile.exists()) {
					String[] mails = new String[] { emailAddress };
					Intent email = new Intent(Intent.ACTION_SEND);
					email.putExtra(Intent.EXTRA_EMAIL, mails);
					email.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.vejaanexo));
					email.putExtra(Intent.EXTRA_SUBJECT, backupFileName);
					email.setType("text/plain");
					email.putExtra(Intent.EXTRA_STREAM, uri);
					try {
						Intent intent = Intent.createChooser(email, getResources().getString(R.string.selecioneumaaplicacao));
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(GeraBackup.this, getResources().getString(R.string.semappdisponivel), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(GeraBackup.this, getResources().getString(R.string.naogerado), Toast.LENGTH_SHORT).show();
				}

			}
		});

		showBackupInfo();
	}

	@Override
	protected void onDestroy() {
		// The banner is paused, resumed and destroyed along with the activity.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		adView.resume();
		super.onResume();
	}

	// Copia o banco de dados do app para o arquivo de backup
	public void run() {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			// Nothing is copied when external storage is not writable, but the info label is still
			// refreshed and the progress dialog closed; the completion dialog is not shown.
			final boolean copied = sd.canWrite();
			if (copied) {
				// The doubled separators collapse in File, giving <data
				// dir>/data/<package>/databases/dbcoleta.
				String currentDBPath = "//data//" + MeasureUtil.packageName + "//databases//dbcoleta";
				File backupFile = new File(Environment.getExternalStorageDirectory() + "/" + MeasureUtil.folderName + "/"
						+ backupFileName);
				File currentDB = new File(data, currentDBPath);
				try (FileChannel src = new FileInputStream(currentDB).getChannel();
						FileChannel dst = new FileOutputStream(backupFile).getChannel()) {
					// Copies the whole file from position 0 in one call; try-with-resources closes
					// both channels even when the copy fails.
					dst.transferFrom(src, 0, src.size());
				}
			}

			runOnUiThread(new Runnable() {
				public void run() {
					showBackupInfo();
					if (copied) completedDialog.show();
				}
			});

		} catch (Exception e) {
			// Any failure, such as a missing database file, only shows a toast; the label is not
			// refreshed.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(GeraBackup.this, getResources().getString(R.string.naogerado), Toast.LENGTH_SHORT).show();
				}
			});
		} finally {
			// Dismissed in every outcome, including failure.
			progressDialog.dismiss();
		}
	}
}

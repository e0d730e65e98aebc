/*
 * Replaces the app's database with a file the user picks. A button opens a file chooser rooted at
 * external storage; choosing an existing file raises a confirmation dialog, and confirming copies
 * that file byte for byte over the database file in the app's data directory. Success, error and
 * refusal each end with the activity closing once the user answers the dialog.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class RestaurarBackup extends Activity {

	Button browseButton;
	/**
	 * Set by the chooser callback and read later by the confirm handler, both on the UI thread.
	 */
	File selectedFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurar_backup);

		// Makes sure a folder named MeasureUtil.folderName exists on external storage. If it
		// already exists, mkdir returns false, which is ignored.
		String sdCard = Environment.getExternalStorageDirectory().toString();
		File backupDir = new File(sdCard, MeasureUtil.folderName);
		backupDir.mkdir(); 

		browseButton = (Button)findViewById(R.id.btn_procurar);
		browseButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	MeasureUtil.vibrate(RestaurarBackup.this);
	        	
	        	// The chooser starts at the root of external storage, not inside the backup folder
	        	// created above.
	        	File mPath = new File(Environment.getExternalStorageDirectory() + "//");

	        	FileChooser fileChooser = new FileChooser(RestaurarBackup.this, mPath);
	        	fileChooser.addFileListener(new FileChooser.FileListener() {
	        		public void onFileChosen(File file) {
	        			// A chosen path that no longer exists is ignored and no dialog appears.
	        			if (file.exists()) {
	        				selectedFile = file;
	        				AlertDialog.Builder alert = new AlertDialog.Builder(RestaurarBackup.this);
	        				alert.setTitle(getResources().getString(R.string.restaurar));
	        				alert.setMessage(getResources().getString(R.string.confirmarestaurar));

	        				alert.setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
	        					@Override
	        					public void onClick(DialogInterface dialog, int which) {
	        						try {
	        							File sd = Environment.getExternalStorageDirectory();
	        							File data = Environment.getDataDirectory();

	        							// When external storage is not writable, no copy happens
	        							// and no message is shown; the dialog simply closes.
	        							if (sd.canWrite()) {
	        								// overwrite the app database with the chosen backup file
	        								String currentDBPath = "//data//"+ MeasureUtil.packageName +"//databases//dbcoleta";
	        								File currentDB = new File(data, currentDBPath);

	        								FileChannel src = new FileInputStream(selectedFile).getChannel();
	        								// Opening a FileOutputStream truncates the current
	        								// database file, and transferFrom writes from position
	        								// 0 up to the backup's size, so the result is an exact
	        								// copy of the backup.
	        								FileChannel dst = new FileOutputStream(currentDB).getChannel();
	        								dst.transferFrom(src, 0, src.size());
	        								src.close();
	        								dst.close();

	        								AlertDialog.Builder alert = new AlertDialog.Builder(RestaurarBackup.this);
	        								alert.setTitle(getResources().getString(R.string.mensagem));
	        								alert.setMessage(getResources().getString(R.string.operacaoconcluida));

	        								alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        						 
	        									public void onClick(DialogInterface dialog, int whichButton) {
	        										RestaurarBackup.this.finish();
	        									}
	        								});
	        								alert.show();
	        							}
	        						} catch (Exception e) {
	        							// Any exception in the copy, such as a
	        							// FileNotFoundException when either file cannot be opened,
	        							// shows the restore error message.
	        							AlertDialog.Builder alert = new AlertDialog.Builder(RestaurarBackup.this);
	        							alert.setTitle(getResources().getString(R.string.mensagem));
	        							alert.setMessage(getResources().getString(R.string.errorestauracao));

	        							alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

	        								public void onClick(DialogInterface dialog, int whichButton) {
	        									RestaurarBackup.this.finish();
	        								}
	        							});
	        							alert.show();
	        						}

	        					}
	        				});

	        				alert.setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() { 
	        					@Override 
	        					public void onClick(DialogInterface dialog, int whichButton) { 
	        						// Refusing the restore closes the whole screen, not just the
	        						// dialog.
	        						RestaurarBackup.this.finish();
	        					} 
	        				});
	        				
		    				alert.show();
	        			}
	        		}
	        	});
	        	fileChooser.show();

	        }
	    });
		
	}

}

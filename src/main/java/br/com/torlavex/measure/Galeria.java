/*
 * Gets a photo for an order from either the camera or the picture gallery, lets the user rotate
 * it, and stores it as a new itens row. The camera writes to the shared capture file exposed
 * through a FileProvider URI. onActivityResult decodes either that file (request 0) or the picked
 * image's file path (request 2) into photo. The rotate and save buttons start disabled and are
 * enabled once a photo has been decoded. Saving scales the photo to the width and height read from
 * the device row and inserts it with the order id, title and date key taken at start.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Galeria extends Activity{

	/**
	 * Keeps the full-resolution rotated image; scaling to the device size happens only for display
	 * after a rotation and when saving.
	 */
	Bitmap photo;
	ImageView imageView;
	int width, height;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	int idped = 0;
	String titulo;
	String currentDateFormat;
	String dateKey;
	
	/**
	 * Points at the same file MeasureUtil.captureFile() returns, so the camera's output and the
	 * decoding in onActivityResult use one place.
	 */
	private Uri photoUri(){
		return FileProvider.getUriForFile(this, "br.com.torlavex.measure.fileprovider", 
				MeasureUtil.captureFile());
	}
	
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		//fotos da camera
		if(requestCode == 0){
	 File f = MeasureUtil.captureFile();
        // A cancelled capture leaves no file, so nothing changes on screen.
        if (f.exists()) {
            Bitmap taken = BitmapFactory.decodeFile(f.getAbsolutePath());
			//gira 90 graus a camera
			Matrix matrix = new Matrix();
			// Camera photos are always turned 90 degrees before being shown. A file that cannot
			// be decoded leaves the photo as it was.
			matrix.postRotate(90);
			if (taken != null) photo = Bitmap.createBitmap(taken,0, 0, taken.getWidth(), taken.getHeight(),matrix, true);
			if (photo != null) {
				imageView = (ImageView) findViewById(R.id.imageFoto);
				imageView.setImageBitmap(photo);
				Button gira = (Button) findViewById(R.id.girar);
				gira.setEnabled(true);
				Button gravar = (Button) findViewById(R.id.gravar);
				gravar.setEnabled(true);
			}
		}
		}
			
		if(requestCode == 2){
			// A null intent means the pick was cancelled, and the whole screen closes.
			if(intent == null){
				Galeria.this.finish();
			}else{
				try {
					Uri selectedImage = intent.getData();
		
					 
					// The picked content URI is resolved to a file path through its DATA column
					// and decoded from disk; any failure in that lookup is swallowed and the
					// screen stays as it was.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
		
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
			
					photo = BitmapFactory.decodeFile(picturePath);

					
					if (photo != null) {
						imageView = (ImageView) findViewById(R.id.imageFoto);
						imageView.setImageBitmap(photo);
						Button gira = (Button) findViewById(R.id.girar);
						gira.setEnabled(true);
						Button gravar = (Button) findViewById(R.id.gravar);
						gravar.setEnabled(true);
					}
				} catch (Exception e) {}

			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galeria);
		
		Date d = new Date();
		// The date is formatted as day/month/year and converted by MeasureUtil.toSortableDate; the
		// result goes into the data column of the inserted row.
		currentDateFormat = new SimpleDateFormat("dd/MM/yyyy").format(d);
		dateKey = MeasureUtil.toSortableDate(currentDateFormat);

		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root, MeasureUtil.appTag);
		myDir.mkdir();
				
		Intent i = getIntent();
		if (i != null){
			Bundle b = i.getExtras();
			// idped and titulo come from the launching intent and are copied into the row this
			// screen inserts.
			idped = b.getInt("idped");
			titulo = b.getString("titulo");
		}
		
		// descobre tamanho da foto nas configurações//
		dbHelper = new DatabaseHelper(this);
		database = dbHelper.getWritableDatabase();
		Cursor cs = database.rawQuery("select altura, largura from device where _id=1", null);
		if(cs != null && cs.moveToFirst()){
			height = cs.getInt(cs.getColumnIndex("altura"));
			width = cs.getInt(cs.getColumnIndex("largura"));
		}
		cs.close();	
		database.close();
		dbHelper.close();
		imageView = (ImageView) findViewById(R.id.imageFoto);
		
		Button cam = (Button) findViewById(R.id.camera);
		cam.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				MeasureUtil.vibrate(Galeria.this);
				Uri output = photoUri();
				
				File file = MeasureUtil.captureFile();
				// Removing the old capture first is what lets onActivityResult treat an existing
				// file as a fresh photo.
				if(file.exists()){
					file.delete();
				}
				
				//chama a aplicação para gerar a foto
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);  
				startActivityForResult(cameraIntent, 0);
			}
		});
		
		Button anexar = (Button) findViewById(R.id.anexar);
		anexar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MeasureUtil.vibrate(Galeria.this);
				// cria o chooser
				Intent chooser = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(chooser,2);
			}
		});
			
		Button girar = (Button) findViewById(R.id.girar);
		girar.setEnabled(false);
		girar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				MeasureUtil.vibrate(Galeria.this);
				// Each press turns the current, already rotated photo by a further 90 degrees.
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				// Each press rotates photo itself by a further 90 degrees; only the displayed copy
				// is scaled to width and height.
				photo = Bitmap.createBitmap(photo,
						0, 0, photo.getWidth(), photo.getHeight(),
						matrix, true);
				imageView.setImageBitmap(Bitmap
						.createScaledBitmap(photo, width,
								height, true));
			}
		});

		Button gravar = (Button) findViewById(R.id.gravar);
		gravar.setEnabled(false);
		gravar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				MeasureUtil.vibrate(Galeria.this);
				// The stored PNG is always stretched to the device row's width and height,
				// whatever the photo's aspect ratio. The row gets tipo 2 and sequencia 0, and the
				// screen closes after the insert.
				Bitmap bm = Bitmap.createScaledBitmap(photo, width, height, true);
				
				ByteArrayOutputStream imgBos = new ByteArrayOutputStream();  
				bm.compress(Bitmap.CompressFormat.PNG, 100, imgBos);
				byte[] imgBuffer = imgBos.toByteArray();

				//grava no item
				dbHelper = new DatabaseHelper(Galeria.this);
				database = dbHelper.getWritableDatabase(); 
				final ContentValues cv = new ContentValues();
				cv.put("idpedido", idped);
				cv.put("data", dateKey);
				cv.put("titulo", titulo);
				cv.put("tipo", 2);
				cv.put("image", imgBuffer);
				cv.put("sequencia", 0);
				database.insert("itens", null, cv);																
				database.close();
				dbHelper.close();			
				Galeria.this.finish();
			}
		});
	}

	protected void onStart() {
		super.onStart();
	}
	
	
}

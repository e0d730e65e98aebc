/*
 * Manages the images stored for one id (proId) in the imgpro table. A photo comes from the camera
 * (request 0) or the gallery (request 2), can be turned in 90-degree steps, and is then written to
 * the capture file and handed to an external crop app (request 1). When cropping returns, the file
 * is read back, cut to a circle, stored as a PNG row, and the list is rebuilt by loadRows. Each
 * list row offers a confirmed long-press delete and a checkbox that sets or clears the current
 * image (vigente) of the id. The capture file from MeasureUtil.captureFile passes the picture
 * between these steps, and photo holds the working bitmap that the button handlers share.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GaleriaPro extends Activity {
	/**
	 * Working bitmap, set in onCreate and by results 0, 1 and 2, and read by the rotate and save
	 * buttons.
	 */
	Bitmap photo;
	ImageView photoView;
	/**
	 * Id whose images are listed and inserted; onCreate replaces the default with the "idpro"
	 * extra.
	 */
	int proId = 1;
	/**
	 * Today as dd/MM/yyyy, set in onCreate and passed through MeasureUtil.toSortableDate when a
	 * row is inserted.
	 */
	String formattedDate;
	String label = "";
	String note = "";
	/**
	 * Reassigned each time the database is used and closed right after, so no connection is kept
	 * between calls.
	 */
	DatabaseHelper dbHelper;
	SQLiteDatabase database;

	/**
	 * Makes a square canvas of the shorter side and keeps only a circle of it, then scales the
	 * result to 250x250. Example: a 400x300 source gives a 300x300 canvas with a circle of radius
	 * 150 centred at (150,150), and the rightmost 100 columns fall outside the canvas.
	 */
	public static Bitmap toCircleBitmap(Bitmap source) {
        Bitmap output;
        if (source.getWidth() > source.getHeight()) {
            output = Bitmap.createBitmap(source.getHeight(),
                    source.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(source.getWidth(),
                    source.getWidth(), Bitmap.Config.ARGB_8888);
        }

	    Canvas canvas = new Canvas(output);

	    int color = 0xff424242;
	    Paint paint = new Paint();
	    // The source's full size is both source and destination rectangle, so the bitmap is drawn
	    // unscaled at the top-left and clipped by the smaller canvas.
	    Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());

        float r = 0;

        if (source.getWidth() > source.getHeight()) {
            // Integer division happens before widening to float: a height of 301 gives r = 150.
            r = source.getHeight() / 2;
        } else {
            r = source.getWidth() / 2;
        }

	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(color);
	    canvas.drawCircle(r, r, r, paint);
	    // The circle is drawn first; SRC_IN then keeps bitmap pixels only where the circle is
	    // opaque, and the rest stays transparent.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(source, rect, rect, paint);
	    // Scaled without filtering to a fixed 250x250, whatever the source size.
	    return Bitmap.createScaledBitmap(output, 250, 250, false);
	}

	/**
	 * Content URI for the capture file, through which the camera and crop apps read and write it.
	 */
	private Uri getPhotoUri() {
		return FileProvider.getUriForFile(this, "br.com.torlavex.measure.fileprovider",
				MeasureUtil.captureFile());
	}

	/**
	 * Launches a 1:1, 250x250 crop of the capture file with request code 1. An
	 * ActivityNotFoundException only shows a toast; any other failure while building the request
	 * closes the screen.
	 */
	private void startCropIntent() {
		try {
			Uri uri = this.getPhotoUri();
			// Read and write access is granted to that package directly, in addition to the flags
			// carried by the intent.
			this.getApplicationContext().grantUriPermission("com.android.camera", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);

			intent.putExtra("outputX", 250);
			intent.putExtra("outputY", 250);

			intent.putExtra("return-data", true);
			// onActivityResult does not use returned data beyond a null check; it reads the
			// cropped picture back from this same URI's file.
			intent.putExtra("output", uri);
			try {
				startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.selecioneumaaplicacao)), 1);
			} catch (final ActivityNotFoundException e) {
				Toast.makeText(GaleriaPro.this, getResources().getString(R.string.semappdisponivel), Toast.LENGTH_SHORT).show();
			}
		} catch (final Exception e) {
			GaleriaPro.this.finish();
		}
	}

	/**
	 * Returns the click handler for one row's checkbox, bound to that row's _id. It opens the
	 * database, applies the update, closes it and ends the screen.
	 */
	OnClickListener createCheckListener(final CheckBox checkbox, final int idKey) {
		return new OnClickListener() {
			public void onClick(View v) {
				MeasureUtil.vibrate(GaleriaPro.this);
				dbHelper = new DatabaseHelper(GaleriaPro.this);
				database = dbHelper.getWritableDatabase();

				if (checkbox.isChecked()) {
					ContentValues cv = new ContentValues();
					cv.put("vigente", "N");
					// Clears the current image of this id before marking the clicked one, so
					// each id keeps at most one row with vigente 'S'.
					database.update("imgpro", cv, "vigente='S' and idpro=" + proId, null);
                    cv.put("vigente", "S");
					database.update("imgpro", cv, "_id=" + idKey, null);
				} else {
					ContentValues cv = new ContentValues();
					cv.put("vigente", "N");
					// Unchecking clears every current image of the id, leaving none marked.
					database.update("imgpro", cv, "vigente='S' and idpro=" + proId, null);
					cv.put("vigente", "N");
					database.update("imgpro", cv, "_id=" + idKey, null);
				}

				database.close();
				dbHelper.close();

                // The screen closes after every change, so the list is not reloaded here.
                GaleriaPro.this.finish();
			}
		};
	}

	/**
	 * Returns a long-click handler that asks for confirmation and, on yes, deletes the row with
	 * this _id and rebuilds the list.
	 */
	OnLongClickListener createDeleteListener(final int idKey) {
		return new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MeasureUtil.vibrate(GaleriaPro.this);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(GaleriaPro.this);
				alertDialog.setTitle(getResources().getString(R.string.mensagem));
				alertDialog.setMessage(getResources().getString(R.string.confirmaexclusao));

				alertDialog.setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dbHelper = new DatabaseHelper(GaleriaPro.this);
						database = dbHelper.getWritableDatabase();

						database.delete("imgpro", "_id=" + idKey, null);

						database.close();
						dbHelper.close();

						loadRows();
					}
				});

				alertDialog.setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Result de nao
					}
				});
				alertDialog.show();
				// Returning false leaves the long click unconsumed.
				return false;
			}
		};
	}

	/**
	 * Rebuilds the table from the imgpro rows of proId, one inflated row per image with its delete
	 * and check handlers. An exception ends the build silently and leaves the rows already added.
	 */
	public void loadRows() {
		try {
			TableLayout table = (TableLayout) findViewById(R.id.tabela_itens);
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (table.getChildCount() > 0) {
				// Cleared first, so the calls from onCreate and then onStart do not add each row
				// twice.
				table.removeAllViews();
			}
			dbHelper = new DatabaseHelper(GaleriaPro.this);
			database = dbHelper.getWritableDatabase();
			// Newest first, by descending _id.
			Cursor cursor = database.rawQuery("select * from imgpro where idpro = " + proId + " order by _id desc", null);
			int image_id;
			String status;
			byte[] image_b;
			Bitmap bmp;
			int rows = cursor.getCount();
			if (rows > 0) {
				if (cursor.moveToFirst()) {
					do {
						image_id = cursor.getInt(cursor.getColumnIndex("_id"));
						status = cursor.getString(cursor.getColumnIndex("vigente"));

						image_b = cursor.getBlob(cursor.getColumnIndex("imagem"));
						// A null blob gives an empty image; bytes that BitmapFactory cannot decode
						// also give null.
						if (image_b != null) {
							bmp = BitmapFactory.decodeByteArray(image_b, 0, image_b.length);
						} else {
							bmp = null;
						}

						TableRow rowTable = (TableRow) layoutInflater.inflate(R.layout.linha_lista_galeria_pro, table, false);

						LinearLayout linhaParte1 = (LinearLayout) rowTable.findViewById(R.id.linha_parte1);
						linhaParte1.setBackgroundResource(R.drawable.btn_default_disabled_focused_holo_light);

						ImageView logoField = (ImageView) rowTable.findViewById(R.id.imagelogo);
						logoField.setImageBitmap(bmp);

						Button deleteButton = (Button) rowTable.findViewById(R.id.deletar);
						deleteButton.setOnLongClickListener(createDeleteListener(image_id));

						CheckBox check = (CheckBox) rowTable.findViewById(R.id.btn_check);
						// Only the exact value "S" shows as checked.
						if (status.equals("S")) {
							check.setChecked(true);
						} else {
							check.setChecked(false);
						}

						check.setOnClickListener(createCheckListener(check,image_id));
						table.addView(rowTable);
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
			database.close();
			dbHelper.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Overwrites the capture file with a JPEG at quality 80, which is the input the crop app
	 * edits. Failures are ignored, so the crop then works on whatever the file held before.
	 */
	public void saveBitmap(Bitmap bmp) {
		try {
			File file = MeasureUtil.captureFile();
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Dispatches on request code: 0 camera, 1 crop, 2 gallery. The result code is not examined.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0) {
			File file = MeasureUtil.captureFile();
			// The file was deleted before the camera started, so it exists only if a new capture
			// was written.
			if (file.exists()) {
				Bitmap taken = BitmapFactory.decodeFile(file.getAbsolutePath());
				Matrix matrix = new Matrix();
				// Every camera capture is turned 90 degrees before it is shown. A file that cannot
				// be decoded leaves the photo as it was.
				matrix.postRotate(90);
				if (taken != null) photo = Bitmap.createBitmap(taken, 0, 0, taken.getWidth(), taken.getHeight(), matrix, true);
				if (photo != null) {
					ImageView imgView = (ImageView) findViewById(R.id.imageFoto);
					imgView.setImageBitmap(photo);
				}
			}
		}

		if (requestCode == 1) {
			// No returned data is treated as a cancelled crop and closes the screen.
			if (data == null) {
				GaleriaPro.this.finish();
			} else {
				try {
					ByteArrayOutputStream bos;
					byte[] image;
					File file = MeasureUtil.captureFile();
					if (file.exists()) {

						photo = BitmapFactory.decodeFile(file.getAbsolutePath());

				        photo = toCircleBitmap(photo);

						bos = new ByteArrayOutputStream();
						// PNG keeps the transparent area outside the circle; PNG ignores the
						// quality argument.
						photo.compress(Bitmap.CompressFormat.PNG, 80, bos);
						image = bos.toByteArray();

						dbHelper = new DatabaseHelper(GaleriaPro.this);
						database = dbHelper.getWritableDatabase();

						ContentValues cv = new ContentValues();
						cv.put("idpro", proId);
						cv.put("data", MeasureUtil.toSortableDate(formattedDate));
						// New rows start as not current; the checkbox in the list marks one.
						cv.put("vigente", "N");
						cv.put("mensagem", "Lembrete");

						cv.put("imagem", image);

                        database.insert("imgpro", null, cv);

						database.close();
						dbHelper.close();

						// Rebuilt so the new row appears at the top.
						loadRows();
					}
				} catch (Exception e) {

				}
			}
		}

		if (requestCode == 2) {
			if (data == null) {
				GaleriaPro.this.finish();
			} else {
				try {
					// The picked content URI is resolved to a file path through the MediaStore
					// DATA column, and the bitmap is decoded from that path.
					Uri imagemSelecionada = data.getData();
					String[] colunas = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(imagemSelecionada, colunas, null, null, null);
					cursor.moveToFirst();
					int indexColuna = cursor.getColumnIndex(colunas[0]);
					String path = cursor.getString(indexColuna);
					cursor.close();

					photo = BitmapFactory.decodeFile(path);
					if (photo != null) {
						ImageView imgView = (ImageView) findViewById(R.id.imageFoto);
						imgView.setImageBitmap(photo);
						Button girarButton = (Button) findViewById(R.id.girar);
						// Rotate and save are enabled only after a gallery picture decodes.
						girarButton.setEnabled(true);
						Button gravarButton = (Button) findViewById(R.id.gravar);
						gravarButton.setEnabled(true);
					}

				} catch (final Exception e) {
					GaleriaPro.this.finish();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.galeriapro);

		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		formattedDate = dateFormat.format(date);

		String path = Environment.getExternalStorageDirectory().toString();
		File dir = new File(path, MeasureUtil.folderName);
		// Creates the app folder under the external storage root; mkdir makes one level and does
		// nothing if it exists.
		dir.mkdir();

		Intent it = getIntent();
		if (it != null) {
			// With no intent, proId keeps its default of 1.
			proId = it.getExtras().getInt("idpro");
		}

		photoView = (ImageView) findViewById(R.id.imageFoto);
		photoView.setImageBitmap(MeasureUtil.loadOrderImage(GaleriaPro.this, proId));
		// Loaded a second time for the working bitmap, separately from the copy shown in the view.
		photo = MeasureUtil.loadOrderImage(GaleriaPro.this, proId);

		Button cameraButton = (Button) findViewById(R.id.camera);
		cameraButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MeasureUtil.vibrate(GaleriaPro.this);
				Uri uri = getPhotoUri();
				File file = MeasureUtil.captureFile();
				if (file.exists()) {
					// The old capture is removed so the exists check for request 0 only sees a new
					// photo.
					file.delete();
				}

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 0);
			}
		});

		Button anexarButton = (Button) findViewById(R.id.anexar);
		anexarButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MeasureUtil.vibrate(GaleriaPro.this);
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, 2);
			}
		});

		Button girarButton = (Button) findViewById(R.id.girar);
		girarButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MeasureUtil.vibrate(GaleriaPro.this);
				// Each click turns the already rotated photo by a further 90 degrees.
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				// Fails with a NullPointerException if no photo has been loaded.
				photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
				photoView.setImageBitmap(photo);
			}
		});

		Button gravarButton = (Button) findViewById(R.id.gravar);
		gravarButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MeasureUtil.vibrate(GaleriaPro.this);
				// Saving must come first, because the crop app reads the picture from the capture
				// file.
				saveBitmap(photo);

				startCropIntent();
			}
		});

		loadRows();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Also runs when returning from the camera, gallery or crop apps, so the list reflects any
		// change made meanwhile.
		loadRows();
	}
}

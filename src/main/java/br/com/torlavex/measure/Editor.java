/*
 * Lets the user draw over an item's stored picture and save the result back to that item or as a
 * new model. onCreate adds a DrawingView to the frame and, after a short delay, loads the item's
 * image from the itens table, rewrites it once at the drawing view's size and shows it in the
 * image view. Two spinners share one listener that passes the chosen shape and colour to the
 * drawing view. Saving composites white, the scaled background and the drawing view's content into
 * a PNG. That PNG goes either into the item's image column or into a new modelos row.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Editor extends Activity {
	DrawingView drawingView;
	/**
	 * Holds the item's picture; each save replaces it with a copy scaled to the drawing view's
	 * size, and the delayed load replaces it with the image read back after the first rewrite.
	 */
	Bitmap background;
	FrameLayout frameLayout;
	ImageView imageView;
	int itemId, width, height;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	private String pendingText;

	// spinner / navigation //
	private ArrayList<ToolItem> shapeItems;
	private ArrayList<ToolItem> colorItems;
	private NavigationAdapter shapeAdapter;
	private NavigationAdapter colorAdapter;
	private Spinner shapeSpinner;
	private Spinner colorSpinner;

	/**
	 * Shared by both spinners, so a change in either one re-applies both the current shape and the
	 * current colour. Shape positions 0 to 4 pass straight through as the drawing mode, while
	 * positions 5 and 6 are remapped to modes 7 and 8. For example, choosing position 6 first sets
	 * mode 6 and then overwrites it with 8.
	 */
	AdapterView.OnItemSelectedListener selectionListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int i, long lng) {
			MeasureUtil.vibrate(Editor.this);
			int selShape = shapeSpinner.getSelectedItemPosition();
			int selColor = colorSpinner.getSelectedItemPosition();
			drawingView.setDesenho(selShape);
			if(selShape == 5){
				drawingView.setDesenho(7);
			}
			if(selShape == 6){
				drawingView.setDesenho(8);
			}
			drawingView.setCor(selColor);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Renders one bitmap: a white base, the background stretched to the drawing view's width and
	 * height without filtering, then the view's own drawing on top. The PNG bytes replace the
	 * image column of row itemId. Any exception, such as a null background or a view with zero
	 * size, ends the method silently without touching the database.
	 */
	public void saveDrawing(){
		try{
			Bitmap bm = Bitmap.createBitmap(drawingView.getWidth(), drawingView.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			canvas.drawColor(Color.WHITE);
			background = Bitmap.createScaledBitmap(background, drawingView.getWidth(), drawingView.getHeight(), false);
			canvas.drawBitmap(background, 0, 0, null);	
			drawingView.draw(canvas);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();  
			bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			byte[] buffer = bos.toByteArray();

			//grava no item
			dbHelper = new DatabaseHelper(getBaseContext());
			database = dbHelper.getWritableDatabase();
			final ContentValues cv = new ContentValues();
			cv.put("image", buffer);
			database.update("itens", cv, "_id="+itemId, null);
			database.close();
			dbHelper.close();
		}catch(Exception ex){}
	}

	/**
	 * Builds the same composite as saveDrawing but inserts it as a new modelos row with the given
	 * description and tipo 2, leaving the item row untouched; a failure is printed to standard
	 * output.
	 */
	public void saveModel(String descr){
		try{
			Bitmap bm = Bitmap.createBitmap(drawingView.getWidth(), drawingView.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			canvas.drawColor(Color.WHITE);
			// para redimensionar foto//
			background = Bitmap.createScaledBitmap(background, drawingView.getWidth(), drawingView.getHeight(), false);
			canvas.drawBitmap(background, 0, 0, null);	
			drawingView.draw(canvas);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();  
			bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			byte[] buffer = bos.toByteArray();

			//grava no model
			dbHelper = new DatabaseHelper(getBaseContext());
			database = dbHelper.getWritableDatabase(); 
			final ContentValues cv = new ContentValues();
			cv.put("descricao", descr);
			cv.put("tipo", 2);
			cv.put("image", buffer);
			database.insert("modelos", null, cv);
			database.close();
			dbHelper.close();
		}catch(Exception ex){
			System.out.println(ex);
		}
	}

	/**
	 * Back leaves through the default behaviour without saving; only the save button writes the
	 * drawing to the item.
	 */
	public void onBackPressed(){
		Toast.makeText(getApplicationContext(), "Scroll", Toast.LENGTH_SHORT).show();
		super.onBackPressed();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_layout);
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
		Intent i = getIntent();
		if (i != null){
			Bundle b = i.getExtras();
			itemId = b.getInt("iditem");
			// The drawing view is created in code and added to frame1; its size is known only
			// after layout, which is why the image work below is posted with a delay.
			drawingView = new DrawingView(getApplicationContext());
			frameLayout = (FrameLayout) findViewById(R.id.frame1);
			frameLayout.addView(drawingView);
			imageView = (ImageView) findViewById(R.id.imageView1);
			//uma gambiarra para atrasar o ate 50 milliseconds para pegar o tamanho do seu canvas //
			try{	
				// Three steps run in order. First the stored image is decoded into background.
				// Then saveDrawing stores a composite at the drawing view's exact size. Finally
				// that new PNG is read back and shown. If the row has no image, background stays
				// null, saveDrawing writes nothing and the image view stays empty.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						dbHelper = new DatabaseHelper(Editor.this);
						database = dbHelper.getWritableDatabase();
						Cursor cs = database.rawQuery("select image from itens where _id="+itemId, null);
						if(cs != null && cs.moveToFirst()){
							byte[] buffer = cs.getBlob(cs.getColumnIndex("image"));
							if(buffer != null){
								background = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
							}
						}
						cs.close();
						database.close();
						dbHelper.close();
						// GRAVA A IMAGEM NA PRÓPRIA VIEW PARA CARREGA NA TELA DO EDITOR
						// LIMPA GRAVA PARA RESETAR A IMAGEM NA VIEW
						saveDrawing();

						dbHelper = new DatabaseHelper(Editor.this);
						database = dbHelper.getWritableDatabase();
						Cursor csPos = database.rawQuery("select image from itens where _id="+itemId, null);
						if(csPos != null && csPos.moveToFirst()){
							byte[] buffer = csPos.getBlob(csPos.getColumnIndex("image"));
							if(buffer != null){
								background = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
								imageView.setImageBitmap(background);
							}
						}
						csPos.close();
						database.close();
						dbHelper.close();        
					}
				}, 50);
			}catch(Exception ex){}
		}

		// Positions in this list are what the listener maps, so the last two entries must stay at
		// positions 5 and 6 to get modes 7 and 8.
		shapeItems = new ArrayList<ToolItem>();
		shapeItems.add(new ToolItem(getResources().getString(R.string.linha), R.drawable.linha));
		shapeItems.add(new ToolItem(getResources().getString(R.string.quadrado), R.drawable.quadro));
		shapeItems.add(new ToolItem(getResources().getString(R.string.circulo), R.drawable.circulo));
		shapeItems.add(new ToolItem(getResources().getString(R.string.livre), R.drawable.livre));
		shapeItems.add(new ToolItem(getResources().getString(R.string.borracha), R.drawable.borracha));
		shapeItems.add(new ToolItem(getResources().getString(R.string.quadrado), R.drawable.quadrocheio));
		shapeItems.add(new ToolItem(getResources().getString(R.string.circulo), R.drawable.circulocheio));
		
		// Each colour's position here is the value passed to setCor, so reordering this list
		// changes which colour each entry selects.
		colorItems = new ArrayList<ToolItem>();
		colorItems.add(new ToolItem(getResources().getString(R.string.preto), R.drawable.preto));
		colorItems.add(new ToolItem(getResources().getString(R.string.vermelho), R.drawable.vermelho));
		colorItems.add(new ToolItem(getResources().getString(R.string.verde), R.drawable.verde));
		colorItems.add(new ToolItem(getResources().getString(R.string.azul), R.drawable.azul));
		colorItems.add(new ToolItem(getResources().getString(R.string.branco), R.drawable.branco));
		colorItems.add(new ToolItem(getResources().getString(R.string.amarelo), R.drawable.amarelo));

		shapeAdapter = new NavigationAdapter(getApplicationContext(), shapeItems);
		colorAdapter = new NavigationAdapter(getApplicationContext(), colorItems);

		shapeSpinner = (Spinner) findViewById(R.id.spinner1);
		shapeSpinner.setAdapter(shapeAdapter);
		shapeSpinner.setOnItemSelectedListener(selectionListener);

		colorSpinner = (Spinner) findViewById(R.id.spinner2);
		colorSpinner.setAdapter(colorAdapter);
		colorSpinner.setOnItemSelectedListener(selectionListener);

		//button text
		ImageButton texto = (ImageButton)findViewById(R.id.imageButton2);
		texto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MeasureUtil.vibrate(Editor.this);
				// The text is limited to 30 characters; on confirm it is kept in pendingText and
				// handed to the drawing view through startTextInput, while Cancel leaves the
				// drawing unchanged.
				final EditText textInput = new EditText(Editor.this);
				textInput.setInputType(InputType.TYPE_CLASS_TEXT);
				textInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});

				AlertDialog.Builder alert = new AlertDialog.Builder(Editor.this);
				alert.setView(textInput);
				alert.setTitle(getResources().getString(R.string.mensagem));
				alert.setMessage(getResources().getString(R.string.incluir_texto_editor));
				alert.setPositiveButton(getResources().getString(R.string.adicionar),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						pendingText = textInput.getText().toString();
						Toast.makeText(getApplicationContext(), R.string.toqueearraste, Toast.LENGTH_LONG).show();
						// transmite para o drawingview a proxima ação que seria a aplicação do texto
						drawingView.startTextInput(pendingText);
					}
				});

				alert.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

				alert.show();
			}
		});

		//button undo
		ImageButton undo = (ImageButton)findViewById(R.id.imageButton3);
		undo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MeasureUtil.vibrate(Editor.this);
				drawingView.undo();
			}
		});
		// salvar no modelo
		ImageButton salvar_modelo = (ImageButton)findViewById(R.id.imageButton4);
		// A long press on the same button used for saving asks for confirmation, then for a name
		// of at most 25 characters, and stores the current drawing as a new model; unlike a short
		// press it does not change the item or close the editor.
		salvar_modelo.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// grava um desenho (formato .png) na tabela de modelos
				MeasureUtil.vibrate(Editor.this);
				AlertDialog.Builder alert = new AlertDialog.Builder(Editor.this);

				alert.setTitle(getResources().getString(R.string.mensagem));
				alert.setMessage(getResources().getString(R.string.gravardesenhomodelo));
				alert.setPositiveButton(getResources().getString(R.string.sim),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						final EditText etDescricaoModelo = new EditText(Editor.this);
						etDescricaoModelo.setInputType(InputType.TYPE_CLASS_TEXT);
						etDescricaoModelo.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
						AlertDialog.Builder al = new AlertDialog.Builder(Editor.this);
						al.setView(etDescricaoModelo);
						al.setTitle(getResources().getString(R.string.mensagem));
						al.setMessage(getResources().getString(R.string.digiteumnomemodelo));
						al.setPositiveButton(getResources().getString(R.string.salvar), new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog,int whichButton) {
								saveModel(etDescricaoModelo.getText().toString());
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.modelosgravado) , Toast.LENGTH_SHORT).show();
							}
						});

						al.setNegativeButton(getResources().getString(R.string.cancelar),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {}
						});
						al.show();
					}
				});

				alert.setNegativeButton(getResources().getString(R.string.nao),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {}
				});

				alert.show();
				// Returning true consumes the long press, so the click listener on this button
				// does not also fire and save and close the editor.
				return true;
			}
		});

		//save
		ImageButton salvar = (ImageButton)findViewById(R.id.imageButton4);
		// A short press writes the composite over the item's image and closes the editor.
		salvar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MeasureUtil.vibrate(Editor.this);
				saveDrawing();
				Editor.this.finish();
			}
		});
	}	
}

/*
 * Edits the text of one itens row, chosen by the "iditem" extra, and keeps it within maxLines
 * lines. A text watcher estimates lines with countLines, which simulates wrapping at 40
 * characters, and disables the field with a warning once the limit is passed. A key listener also
 * refuses Enter once the view itself shows maxLines lines. The text can be saved back to the item,
 * or, after a confirm dialog and a name prompt, stored as a new entry in the modelos table; a
 * third button launches an installed calculator app.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditarItem extends Activity{

	/**
	 * Defaults to 0; it is replaced from the intent extras in onCreate and used as the row id on
	 * save.
	 */
	int itemId=0;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	
	EditText contentField;	
	String content;
	
	boolean valid = true;
	
	/**
	 * Shared by both line checks: the wrapped-line estimate in the text watcher and the on-screen
	 * line count in the key listener.
	 */
	int maxLines = 24;
	
	// counts lines as they would appear when wrapped at 40 characters per line
	private int countLines(String s) {
		int lineCount = 0;
		// Java's split drops trailing empty strings, so blank lines at the very end of the text
		// are not counted, while an empty string still counts as one line.
		String lines[] = s.split ("\n");
		for (int i = 0; i < lines.length; i++) {
			// Lines of 40 characters or fewer count as one; longer ones are re-flowed word by
			// word.
			if (lines[i].length() > 40) {
				String words[] = lines[i].split(" ");
				int count = 0;
				String line = "";
				for (int j = 0; j < words.length; j++) {
					// Each word adds its length plus one for the following space. For example,
					// five 9-letter words give 10, 20, 30, 40, then 50: the fifth word passes 40,
					// so one line is closed and the count restarts at 10, and the leftover partial
					// line adds a second, for a total of 2.
					count = count + words[j].length() + 1;
					if (count > 40) {
						lineCount++;
						line = words[j] + ' ';
						count = words[j].length() + 1;
					} else {
						line = line + words[j] + ' ';
					}
				}
				if (line.length() > 0)
					lineCount++;
			} else {
				lineCount++;
			}
		}
		
		return lineCount;
		
    }
	
	public void openCalculator() {
		// Calculators are picked by package name only: any installed package whose lowercased name
		// contains "calcul" qualifies.
		final PackageManager pm = getPackageManager();
    	List<PackageInfo> packages = pm.getInstalledPackages(0);
    	ArrayList<HashMap<String,Object>> calculators = new ArrayList<HashMap<String,Object>>(); 
    	
    	for (PackageInfo packageInfo : packages) {
    		final String packageName = packageInfo.packageName.toLowerCase();
    		if (packageName.contains("calcul")){
    			HashMap<String,Object> current = new HashMap<String,Object>(); 
    			current.put("appName", packageInfo.applicationInfo.loadLabel(pm));
    			current.put("packageName",packageInfo.packageName);
    			calculators.add(current);     				
    		}
    	}

    	// Only the first match is launched; if none matches or it has no launcher intent, the call
    	// does nothing.
    	if (calculators.size() >= 1) {
    		Intent calculatorIntent = pm.getLaunchIntentForPackage(calculators.get(0).get("packageName").toString());
    		if (calculatorIntent != null) {
	            startActivity(calculatorIntent);
    	}
    }
  }
        
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.editar_conteudo);
		
		contentField = (EditText)findViewById(R.id.txt_conteudo);
		
		Intent i = this.getIntent();
		if (i != null)
		{
			Bundle extras = i.getExtras();
			itemId = extras.getInt("iditem");
			
			dbHelper = new DatabaseHelper(EditarItem.this);
			database = dbHelper.getWritableDatabase();
			
			Cursor ct = database.rawQuery("select * from itens where _id=" + itemId, null);
			// When no row has this id, moveToFirst returns false and the field stays empty.
			if (ct != null)
				if (ct.moveToFirst()){
					content = ct.getString(ct.getColumnIndex("conteudo"));
					contentField.setText(content);
				}
			ct.close();
			database.close();
			dbHelper.close();
		}
		
		contentField.addTextChangedListener(new TextWatcher() {
			private String previousText;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				previousText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Runs after every change to the text. Once the estimate passes maxLines, the
				// field is disabled so no further typing is possible, and the dialog's Ok only
				// dismisses it.
				String newText = contentField.getText().toString();
				if (countLines(newText) > maxLines) {
					contentField.setEnabled(false);
			    	AlertDialog.Builder adb = new AlertDialog.Builder(EditarItem.this);
	    			// The title is built by joining two string resources around the limit number.
	    			adb.setTitle(getResources().getString(R.string.atingiumaximo) + Integer.toString(maxLines) + getResources().getString(R.string.linhas));
	    			adb.setMessage(getResources().getString(R.string.salvetexto));
	    			adb.setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    					return;
	    				}
	    			});
	    			adb.show();
				}
			}
		});
		contentField.setOnKeyListener(new View.OnKeyListener() {
			@Override 
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Uses the view's own displayed line count rather than countLines. Returning true
				// consumes Enter, so no new line is added once maxLines lines are showing.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					int linesdigitadas = ((EditText) v).getLineCount();
					if (linesdigitadas >= maxLines)
						return true;
				}
				return false;
			}
		});		
		
		Button gravarConteudo = (Button)findViewById(R.id.btn_gravar_conteudo);
		
		gravarConteudo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MeasureUtil.vibrate(EditarItem.this);
				// valid is reset on each click; whitespace-only text is refused with an error on
				// the field, and nothing is written.
				valid = true;
				if (contentField.getText().toString().trim().equals("")){
					contentField.setError(getResources().getString(R.string.preenchimento));
					valid = false;
				}
				
				if (valid){
					dbHelper = new DatabaseHelper(EditarItem.this);
					database = dbHelper.getWritableDatabase();
					
					ContentValues values = new ContentValues();
					values.put("conteudo", contentField.getText().toString());

					// Only the conteudo column of this item changes, and the screen closes right
					// after the update.
					database.update("itens", values, "_id=" + itemId, null);
					
					database.close();
					dbHelper.close();
					finish();
				}
			}
		});	
		
		Button gravarModelos = (Button)findViewById(R.id.btn_gravar_textopre);
		
		gravarModelos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MeasureUtil.vibrate(EditarItem.this);
				valid = true;
				if (contentField.getText().toString().trim().equals("")){
					contentField.setError(getResources().getString(R.string.preenchimento));
					valid = false;
				}
				
				if (valid){
					MeasureUtil.vibrate(EditarItem.this);
					
					AlertDialog.Builder adb = new AlertDialog.Builder(EditarItem.this);
					adb.setTitle(getResources().getString(R.string.mensagem));
					adb.setMessage(getResources().getString(R.string.textoreutilizar));
					// Choosing "Sim" opens a second dialog with a single-line text input capped at
					// 25 characters for the template name.
					adb.setPositiveButton("Sim",  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
					    	final EditText input = new EditText(EditarItem.this);
					        input.setInputType(InputType.TYPE_CLASS_TEXT);
					    	
					    	InputFilter[] filterArray = new InputFilter[1];
					    	filterArray[0] = new InputFilter.LengthFilter(25);
					    	input.setFilters(filterArray);
					    	
					    	AlertDialog.Builder adb1 = new AlertDialog.Builder(EditarItem.this);
					    	adb1.setView(input);
					    	adb1.setTitle(getResources().getString(R.string.mensagem));
					    	adb1.setMessage(getResources().getString(R.string.digiteumnomemodelo));
					    	adb1.setPositiveButton(getResources().getString(R.string.salvar),  new DialogInterface.OnClickListener() {
					    		@Override
					    		public void onClick(DialogInterface dialog, int which) {
									// Inserts a new modelos row with tipo 1, the typed name as
									// descricao and the current text as texto, then finishes the
									// screen. The item row itself is not updated here, and an
									// empty name is stored as is.
									dbHelper = new DatabaseHelper(EditarItem.this);
									database = dbHelper.getWritableDatabase();
									
									ContentValues values = new ContentValues();
									values.put("descricao", input.getText().toString());
									values.put("tipo", 1);
									values.put("texto", contentField.getText().toString());
									database.insert("modelos", null, values);
									
									database.close();
									dbHelper.close();
									
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.modelosgravado), Toast.LENGTH_SHORT).show();
									finish();
					    			
					    		}
					    	});					    	
					    	adb1.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									return;
								}
							});
					    	adb1.show();					    	
							
						}
					});
					adb.setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					
					adb.show();
				}
				
			}
		});
		
		Button btnCalculator = (Button)findViewById(R.id.btn_calculadora);
		btnCalculator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openCalculator();
			}
		});

		
	}
	
}

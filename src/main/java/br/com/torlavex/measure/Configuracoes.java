/*
 * Settings screen where two buttons open the quality-PDF and label-editing screens and a checkbox
 * toggles vibration. The checkbox starts from the shared MeasureUtil.vibrateMode field. Each
 * toggle writes the new value both to that field and to the vibrar column of the device row with
 * _id 1. Other screens therefore see the change at once, and it is kept in the database.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class Configuracoes extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.config_layout);
		
		Button btnQualidade = (Button) findViewById(R.id.btnQualidade);
		
		btnQualidade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MeasureUtil.vibrate(Configuracoes.this);
			    
			    Intent intent = new Intent(Configuracoes.this, QualityPdf.class);
			    startActivity(intent);
				
			}
		});
		
		Button btnEditarRotulos = (Button) findViewById(R.id.btnEditarRotulos);
		
		btnEditarRotulos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MeasureUtil.vibrate(Configuracoes.this);
				
				Intent intent = new Intent(Configuracoes.this, EditarRotulos.class);
			    startActivity(intent);
				
			}
		});
		
		CheckBox vibrar = (CheckBox) findViewById(R.id.vibrar);
		
		// Only mode 1 counts as on; any other value shows the box unchecked.
		if (MeasureUtil.vibrateMode == 1)
			vibrar.setChecked(true);
		else
			vibrar.setChecked(false);
		
		vibrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int mode = 0;
				
				MeasureUtil.vibrate(Configuracoes.this);
				
				// Flip the in-memory mode first, then store the same value in mode so the database
				// row matches it.
				if (MeasureUtil.vibrateMode == 1)
				{
					mode = 0;
					MeasureUtil.vibrateMode = 0;
				}
				else
				{
					mode = 1;
					MeasureUtil.vibrateMode = 1;
				}
				
				
				// A fresh helper is opened and closed on every click, so no database handle is
				// held while the screen stays open.
				DatabaseHelper dbHelper = new DatabaseHelper(Configuracoes.this);
				SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
				
				ContentValues values = new ContentValues();
				values.put("vibrar", mode);
				
		        // The settings live in the device row with _id 1, and no row is inserted here, so
		        // if that row is absent the update changes nothing.
		        sqlDB.update("device", values, "_id=1", null);
		        sqlDB.close();
				dbHelper.close();
				
			}
		});
		
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
}

/*
 * Lets the user edit the five label texts stored in columns lbl1 to lbl5 of the device row with
 * _id 1. onCreate reads that row once, fills the five EditText fields and closes the database
 * before any editing starts. The save button's listener then opens a fresh helper, writes all five
 * texts back in one update and closes the activity. The write happens only when every field is
 * non-empty.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

//Classe de edição dos rotulos do aparelho
public class EditarRotulos extends Activity {

	EditText line1Field, line2Field, line3Field, line4Field, line5Field;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	boolean valid = true;
	String label1, label2, label3, label4, label5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editar_rotulos);
		
    	// The fields are looked up before the query so the save listener can reach them even when
    	// no device row exists and nothing is prefilled.
    	line1Field = (EditText)findViewById(R.id.linha1);
    	line2Field = (EditText)findViewById(R.id.linha2);
    	line3Field = (EditText)findViewById(R.id.linha3);
    	line4Field = (EditText)findViewById(R.id.linha4);
    	line5Field = (EditText)findViewById(R.id.linha5);
    	
    	dbHelper = new DatabaseHelper(this);
		database = dbHelper.getWritableDatabase();
		// Only row 1 is read; if the table has no such row the fields stay empty and the user must
		// type all five labels.
		Cursor cs = database.rawQuery("select * from device where _id=1", null);
		if(cs != null && cs.moveToFirst()){
			label1 = cs.getString(cs.getColumnIndex("lbl1"));
			label2 = cs.getString(cs.getColumnIndex("lbl2"));
			label3 = cs.getString(cs.getColumnIndex("lbl3"));
			label4 = cs.getString(cs.getColumnIndex("lbl4"));
			label5 = cs.getString(cs.getColumnIndex("lbl5"));
			
			
	    	line1Field = (EditText)findViewById(R.id.linha1);
	    	line1Field.setText(label1);
	    	
	    	line2Field = (EditText)findViewById(R.id.linha2);
	    	line2Field.setText(label2);
	    
	    	line3Field = (EditText)findViewById(R.id.linha3);
	    	line3Field.setText(label3);
	    	
	    	line4Field = (EditText)findViewById(R.id.linha4);
	    	line4Field.setText(label4);
	    	
	    	line5Field = (EditText)findViewById(R.id.linha5);
	    	line5Field.setText(label5);		 
		}
		
		cs.close();
		database.close();
		dbHelper.close();		
		
		Button btn_gravar = (Button)findViewById(R.id.btn_gravar);
		btn_gravar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MeasureUtil.vibrate(EditarRotulos.this);
				// Reset on every press so a previous failed attempt does not keep blocking the
				// save once the fields are filled.
				valid = true;
				
				//verifica se campos não foram preenchidos
				if (line1Field.getText().toString().equals("")){
					line1Field.setError(getResources().getString(R.string.preenchimento));
					valid = false;
				}//check fill line2
				if (line2Field.getText().toString().equals("")){
					line2Field.setError(getResources().getString(R.string.preenchimento));
					valid = false;
				}
				//check fill line3
				if (line3Field.getText().toString().equals("")){
					line3Field.setError(getResources().getString(R.string.preenchimento));
					valid = false;
				}
				//check fill line4
				if (line4Field.getText().toString().equals("")){
					line4Field.setError(getResources().getString(R.string.preenchimento));
					valid = false;
				}
				//check fill line5
				if (line5Field.getText().toString().equals("")){
					line5Field.setError(getResources().getString(R.string.preenchimento));
					valid = false;
				}

				if (valid) {
					dbHelper = new DatabaseHelper(EditarRotulos.this);
					database = dbHelper.getWritableDatabase();
					ContentValues	cv = new ContentValues();
						cv.put("lbl1", line1Field.getText().toString());
						cv.put("lbl2", line2Field.getText().toString());
						cv.put("lbl3", line3Field.getText().toString());
						cv.put("lbl4", line4Field.getText().toString());
						cv.put("lbl5", line5Field.getText().toString());
					// All five values go to row 1 in a single update call; the database is closed
					// before the confirmation toast and the finish.
					database.update("device", cv, "_id=1", null);
					database.close();
					dbHelper.close();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.gravado) , Toast.LENGTH_SHORT).show();
					EditarRotulos.this.finish();
				}
			}
		});
	}
}

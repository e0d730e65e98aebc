/*
 * Edits the institution, email and phone stored in the pro table. On create it fills the three
 * fields from the pro row with _id 1 and closes the database straight away. The save button checks
 * that no field is blank, then updates the row whose _id came in the "idpro" intent extra and
 * closes the screen.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class EditPro extends Activity{

	int proId=0;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	
	boolean valid = true;
	
	EditText institution;
	EditText email;
	EditText phone;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.editpro);
		
		institution = (EditText)findViewById(R.id.txt_instituicao);
		email = (EditText)findViewById(R.id.txt_email);
		phone = (EditText)findViewById(R.id.txt_fone);
		
		Intent i = this.getIntent();
		if (i != null)
		{
			Bundle extras = i.getExtras();
			// Bundle.getInt yields 0 when the "idpro" key is missing, so proId then stays 0.
			proId = extras.getInt("idpro");
		}
		
		String institutionName, emailAddress;
		
		dbHelper = new DatabaseHelper(EditPro.this);
		database = dbHelper.getWritableDatabase();
		
		Cursor ct = database.rawQuery("select * from pro where _id=1", null);
		// If the row is missing, the fields stay empty and the user starts from blank text.
		if (ct.moveToFirst()){
			institutionName = ct.getString(ct.getColumnIndex("instituicao"));
			emailAddress = ct.getString(ct.getColumnIndex("email"));
			String phoneNumber = ct.getString(ct.getColumnIndex("telefone"));
			
			institution.setText(institutionName);
			phone.setText(phoneNumber);
			email.setText(emailAddress);
		}
		
		ct.close();
		database.close();
		dbHelper.close();		
		
		
		Button gravarInstituicao = (Button)findViewById(R.id.btn_salvar);
		
		gravarInstituicao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MeasureUtil.vibrate(EditPro.this);

				// Reset on every click so an earlier failed attempt does not block a later valid
				// one. All three checks run, so every empty field gets its own error mark at once.
				valid = true;
				
				// Trimming makes whitespace-only input count as empty, but the untrimmed text is
				// what gets saved.
				if (institution.getText().toString().trim().equals("")){
					institution.setError(getString(R.string.preenchimento));
					valid = false;
				}
				
				if (email.getText().toString().trim().equals("")){
					email.setError(getString(R.string.preenchimento));
					valid = false;
				}
				
				if (phone.getText().toString().trim().equals("")) {
					phone.setError(getString(R.string.preenchimento));
					valid = false;
				}

				if (valid){
					dbHelper = new DatabaseHelper(EditPro.this);
					database = dbHelper.getWritableDatabase();
					
					ContentValues values = new ContentValues();
					values.put("instituicao", institution.getText().toString());
					values.put("email", email.getText().toString());
					values.put("telefone", phone.getText().toString());
					

					database.update("pro", values, "_id=" + proId, null);
					
					database.close();
					dbHelper.close();
					finish();
				}
				
			}
		});		
		
	}
	
}

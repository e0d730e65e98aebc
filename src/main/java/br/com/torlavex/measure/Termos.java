/*
 * Gates entry on accepting the terms. The enter button stays disabled until the checkbox is
 * ticked, and pressing it sets tipolc to 1 in device row 1, opens ListaAssunto and closes this
 * screen.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class Termos extends Activity {
	Button btnEntrar;
	CheckBox cbox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.termos);	
		
		btnEntrar = (Button) findViewById(R.id.btnentrar);
		// Starts disabled, so ticking the checkbox is required before entering.
		btnEntrar.setEnabled(false);
		btnEntrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				// remember that the terms were accepted
				DatabaseHelper dbHelper = new DatabaseHelper(Termos.this);
				SQLiteDatabase database = dbHelper.getWritableDatabase();
				database.execSQL("update device set tipolc=1 where _id=1;");
				database.close();
				dbHelper.close();
				
				Intent SelAssunto = new Intent(Termos.this,ListaAssunto.class);
				startActivity(SelAssunto);
				// Finishing removes this screen from the back stack, so pressing back in
				// ListaAssunto does not return here.
				finish();
			}
		});	
		
		cbox  = (CheckBox)findViewById(R.id.checkBox);
		
		cbox.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v)
			  {
				  // Unticking the box disables the button again.
				  if(cbox.isChecked()){
				  	btnEntrar.setEnabled(true);					    		 						    
		          }else{
		          	btnEntrar.setEnabled(false);					    
		          }
			  }
		});	
	}
}

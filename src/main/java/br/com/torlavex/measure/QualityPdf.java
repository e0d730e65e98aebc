/*
 * Lets the user choose one of three quality levels, stored as 1, 2 or 3 in the "qualidade" column
 * of device row 1. The stored value is read once at start; each checkbox writes its own value
 * straight to the database and then redraws all three boxes from the quality field, so the boxes
 * behave as a single choice.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

public class QualityPdf extends Activity {

	CheckBox lowCheck;
	CheckBox mediumCheck;
	CheckBox highCheck;
	int quality;
	
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	
	/**
	 * Clears all three boxes and checks only the one matching quality; a value outside 1 to 3,
	 * such as the default 0 when the row is missing, leaves all of them unchecked.
	 */
	protected void refreshChecks() {

		lowCheck.setChecked(false);
		mediumCheck.setChecked(false);
		highCheck.setChecked(false);
		
		if (quality == 1) {
			lowCheck.setChecked(true);
		}
		if (quality == 2) {
			mediumCheck.setChecked(true);
		}
		if (quality == 3) {
			highCheck.setChecked(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quality);

		dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        String query = "select * from device where _id=1";
		Cursor c = database.rawQuery(query, null);

        if ((c != null) && (c.moveToFirst())) {
			quality = c.getInt(c.getColumnIndex("qualidade"));
		}
		
		c.close();
        database.close();
        dbHelper.close();
		
		lowCheck = (CheckBox) findViewById(R.id.baixa);
		lowCheck.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	MeasureUtil.vibrate(QualityPdf.this);
	        	// A CheckBox toggles itself before onClick runs, so clicking the box that is
	        	// already checked would uncheck it; setting quality and calling refreshChecks at
	        	// the end puts it back.
	        	quality = 1;

	        	dbHelper = new DatabaseHelper(QualityPdf.this);
	            database = dbHelper.getWritableDatabase();

	    		ContentValues cv = new ContentValues();
	    		cv.put("qualidade", 1);
	    		// Updates only the row with _id 1; if that row does not exist, nothing is written.
	    		database.update("device", cv, "_id=1" , null);
	    		
	            database.close();
	            dbHelper.close();
	    		
	    		refreshChecks();
	        }
		});
		
		mediumCheck = (CheckBox) findViewById(R.id.media);
		mediumCheck.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	MeasureUtil.vibrate(QualityPdf.this);
	        	quality = 2;

	        	dbHelper = new DatabaseHelper(QualityPdf.this);
	            database = dbHelper.getWritableDatabase();

	    		ContentValues cv = new ContentValues();
	    		cv.put("qualidade", 2);
	    		database.update("device", cv, "_id=1" , null);
	    		
	            database.close();
	            dbHelper.close();
	    		
	    		refreshChecks();
	        }
		});
		
		highCheck = (CheckBox) findViewById(R.id.alta);
		highCheck.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	MeasureUtil.vibrate(QualityPdf.this);
	        	quality = 3;
	       
	        	dbHelper = new DatabaseHelper(QualityPdf.this);
	            database = dbHelper.getWritableDatabase();

	    		ContentValues cv = new ContentValues();
	    		cv.put("qualidade", 3);
	    		database.update("device", cv, "_id=1" , null);
	    		
	            database.close();
	            dbHelper.close();
	    		
	    		refreshChecks();
	        }
		});
		
		// Shows the value loaded above before any click.
		refreshChecks();
			
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	
}

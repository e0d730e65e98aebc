/*
 * Edits one pedidos row: its date and five free-text lines, whose captions come from the lbl1 to
 * lbl5 columns of the device row with _id 1. onCreate reads the captions and the order chosen by
 * the "idped" extra, shows the date in a locale-dependent format and wires a date picker that
 * rewrites the date field. The save button writes the date and the five lines back to the same row
 * and finishes. The date field carries the yyyyMMdd string between the loader, the picker and the
 * save.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditarAssunto extends Activity{

	/**
	 * Row id of the order being edited, from the "idped" extra; it selects both the row read in
	 * onCreate and the row updated on save.
	 */
	int pedidoId;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	
	/**
	 * Order date as stored, yyyyMMdd; the picker replaces it and the save button writes it back in
	 * the same form.
	 */
	String date;
	TextView dateView;
	
	String line1;
	String line2;
	String line3;
	String line4;
	String line5;
	
	String label1;
	String label2;
	String label3;
	String label4;
	String label5;
	
	TextView label1View;
	TextView label2View;
    TextView label3View;
    TextView label4View;
    TextView label5View;
    
    EditText line1Field;
    EditText line2Field;
    EditText line3Field;
    EditText line4Field;
    EditText line5Field;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.novo_assunto);	
		
		Intent i = this.getIntent();
		if (i != null)
		{
			Bundle extras = i.getExtras();
			pedidoId = extras.getInt("idped");
			
			dbHelper = new DatabaseHelper(EditarAssunto.this);
			database = dbHelper.getWritableDatabase();
			
			// The captions are read from the single device settings row, not from the order, so
			// every order shows the same labels.
			Cursor ct = database.rawQuery("select * from device where _id=1", null);
			if (ct.getCount() > 0)
				if (ct.moveToFirst())
				{
					label1 = ct.getString(ct.getColumnIndex("lbl1"));
					label2 = ct.getString(ct.getColumnIndex("lbl2"));
					label3 = ct.getString(ct.getColumnIndex("lbl3"));
					label4 = ct.getString(ct.getColumnIndex("lbl4"));
					label5 = ct.getString(ct.getColumnIndex("lbl5"));
					
					label1View = (TextView) findViewById(R.id.lbl_linha1);
					label1View.setText(label1);
					
					label2View = (TextView) findViewById(R.id.lbl_linha2);
					label2View.setText(label2);
					
					label3View = (TextView) findViewById(R.id.lbl_linha3);
					label3View.setText(label3);
					
					label4View = (TextView) findViewById(R.id.lbl_linha4);
					label4View.setText(label4);
					
					label5View = (TextView) findViewById(R.id.lbl_linha5);
					label5View.setText(label5);
				}
			
			ct.close();
			database.close();
			dbHelper.close();
			
			// The order query gets its own helper after the first one was closed; each query uses
			// its own open and close pair.
			dbHelper = new DatabaseHelper(EditarAssunto.this);
			database = dbHelper.getWritableDatabase();
			
			ct = database.rawQuery("select * from pedidos where _id=" + pedidoId, null);
			if (ct.getCount() > 0)
				if (ct.moveToFirst()){
					date = ct.getString(ct.getColumnIndex("data"));
					line1 = ct.getString(ct.getColumnIndex("linha1"));
					line2 = ct.getString(ct.getColumnIndex("linha2"));
					line3 = ct.getString(ct.getColumnIndex("linha3"));
					line4 = ct.getString(ct.getColumnIndex("linha4"));
					line5 = ct.getString(ct.getColumnIndex("linha5"));
					
					dateView = (TextView) findViewById(R.id.data);
					line1Field = (EditText) findViewById(R.id.txt_linha1);
					line2Field = (EditText) findViewById(R.id.txt_linha2);
					line3Field = (EditText) findViewById(R.id.txt_linha3);
					line4Field = (EditText) findViewById(R.id.txt_linha4);
					line5Field = (EditText) findViewById(R.id.txt_linha5);
					
					// This text is replaced below once the date is split and formatted for the
					// device locale.
					dateView.setText(MeasureUtil.toDisplayDate(date));
					line1Field.setText(line1);
					line2Field.setText(line2);
					line3Field.setText(line3);
					line4Field.setText(line4);
					line5Field.setText(line5);
				}
				
			ct.close();
			database.close();
			dbHelper.close();
			
		}
		
	    dateView = (TextView) findViewById(R.id.data);
		String dateYear;
		String dateMonth;
		String dateDay;
		
		// stored date is yyyyMMdd
		dateYear = date.substring(0,4);
	    dateMonth = date.substring(4,6);
	    dateDay = date.substring(6,8);
		
		// Portuguese devices see day/month/year and all others year-month-day, based on the device
		// default locale rather than MeasureUtil.language.
		String lang = Locale.getDefault().getLanguage();
		dateView = (TextView) findViewById(R.id.data);
		if (lang.equals("pt"))
			dateView.setText("" + dateDay + '/' + dateMonth + '/' + dateYear);
		else
			dateView.setText("" + dateYear + "-" + dateMonth + "-" + dateDay);		
		
	    dateView.setOnClickListener(new TextView.OnClickListener() {
	    	@Override
	        public void onClick(View arg0) {
	    		int year;
	    		int month;
	    		int day;
	    		
	    		try {
	    			// The picker's start values come from reparsing the display form with
	    			// dd/MM/yyyy; if that parse fails, the exception is caught below and no picker
	    			// is shown.
	    			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	    			String anterior = MeasureUtil.toDisplayDate(EditarAssunto.this.date);
	    			Date data = new Date(sdf.parse(anterior).getTime());
	    			
	    			Calendar cal = Calendar.getInstance();
	    			cal.setTime(data);
	    			
	    			year = cal.get(Calendar.YEAR);
	    			// Calendar.MONTH is zero-based, which matches what DatePickerDialog expects
	    			// for its month argument.
	    			month = cal.get(Calendar.MONTH);
	    			day = cal.get(Calendar.DATE);
	    			
	
		    		DatePickerDialog d = new DatePickerDialog(EditarAssunto.this, new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker view, int y, int m, int d) {
							// m is zero-based, hence m + 1. Single digits get a leading zero so
							// the result keeps the eight-character form; for example, day 5 and
							// month index 2 give "05" and "03".
							String dayText = String.valueOf(d);
			    			String monthText = String.valueOf(m + 1);
			    	    	if (dayText.length() == 1)
			    	    		dayText = '0' + dayText;
			    	    	if (monthText.length() == 1)
			    	    		monthText = '0' + monthText;
			    	    			    	    	
			    	    	// monthText is a String, so y + monthText concatenates the parts
			    	    	// instead of adding them.
			    	    	EditarAssunto.this.date =  y + monthText + dayText;
			    	    	
			    	    	String lang = Locale.getDefault().getLanguage();
			    			// The view is looked up again and relabelled in the same locale format
			    			// used in onCreate.
			    			EditarAssunto.this.dateView = (TextView) findViewById(R.id.data);
			    			if (lang.equals("pt"))
			    				EditarAssunto.this.dateView.setText("" + dayText + '/' + monthText + '/' + y);
			    			else
			    				EditarAssunto.this.dateView.setText("" + y + "-" + monthText + "-" + dayText);
			    			
			    	    	
						}
					}, year, month, day);
		    		d.show();	    			
				} catch (Exception e) {
	    			
				}   
			}    
	    });
		
		
		Button gravarAssunto = (Button)findViewById(R.id.btn_gravar_assunto);
		
		gravarAssunto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves the current date string, even when unchanged, together with all five text
				// fields; there is no validation, so empty lines are stored as empty strings.
				dbHelper = new DatabaseHelper(EditarAssunto.this);
				database = dbHelper.getWritableDatabase();
				
				ContentValues values = new ContentValues();
				values.put("data", date);
				values.put("linha1", line1Field.getText().toString());
				values.put("linha2", line2Field.getText().toString());
				values.put("linha3", line3Field.getText().toString());
				values.put("linha4", line4Field.getText().toString());
				values.put("linha5", line5Field.getText().toString());

				database.update("pedidos", values, "_id=" + pedidoId, null);
				
				database.close();
				dbHelper.close();
				
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.gravado), Toast.LENGTH_SHORT).show();	
				
				finish();
				
				
			}
		});			
		
	}
	
}

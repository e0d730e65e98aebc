/*
 * Shows the "pro" record whose _id is 1 as a single table row with its photo, its "instituicao"
 * name and an edit button. loadList clears the table, opens a fresh DatabaseHelper, inflates one
 * linha_lista_pro row per cursor row, then closes the cursor, database and helper. Tapping the
 * photo opens GaleriaPro and tapping the edit button opens EditPro, both keyed by the row's id.
 * The table is rebuilt in onCreate and again in onStart, so coming back from either screen shows
 * the stored data again.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class ListaPro extends Activity {
	/**
	 * Reassigned for every inflated row, so after loadList it holds the last row's first part.
	 */
	LinearLayout linhaParte1;
	SQLiteDatabase db;
    DatabaseHelper dbHelper;
	
	int counter=1;
	
	
    /**
     * Returns a new listener that captures the row id, so each row's edit button sends its own id
     * as the "idpro" extra.
     */
    View.OnClickListener editListener (final int i) {
        return new View.OnClickListener() {
            public void onClick(View view) {         
        		MeasureUtil.vibrate(ListaPro.this);
        		Bundle params = new Bundle(); 
                params.putInt("idpro", i);
                
                Intent intent = new Intent(ListaPro.this, EditPro.class);
                intent.putExtras(params);
                                                        
                startActivity(intent);                  
                
            }
        };
    };
    
    
    /**
     * Like editListener, but also sends the row's name under "nome" so GaleriaPro gets both values
     * without querying again.
     */
    View.OnClickListener galleryListener (final int i, final String n) {
        return new View.OnClickListener() {
            public void onClick(View view) {         
        		MeasureUtil.vibrate(ListaPro.this);
        		Bundle params = new Bundle(); 
                params.putInt("idpro", i);
                params.putString("nome", n);
                
                Intent intent = new Intent(ListaPro.this, GaleriaPro.class);
                intent.putExtras(params);
                                                        
                startActivity(intent);                  
                
            }
        };
    };  
	
    
    
    
    
    
    public void loadList() {
    	 	
    	TableLayout parent = (TableLayout)findViewById(R.id.tabela_itens);
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        
        // Clearing first keeps rows from piling up, because loadList runs from both onCreate and
        // onStart.
        if(parent.getChildCount() > 0) {
            parent.removeAllViews(); 	
        }
        
    	
        
        dbHelper = new DatabaseHelper(this);
        db = dbHelper.getWritableDatabase();	
        
        Cursor c;
        
          
        // Only rows with _id 1 are read, so the table shows this one record or nothing at all.
        c = db.rawQuery("select * from pro where _id = 1", null);       
        // With no matching row the loop is skipped, the table stays empty, and the cursor is still
        // closed below.
        if (c.moveToFirst()) {
        	
		    	do {
		        	int id = c.getInt(c.getColumnIndex("_id"));
		        	String nome = c.getString(c.getColumnIndex("instituicao"));
		    		
		        	TableRow tableRow = (TableRow)layoutInflater.inflate(R.layout.linha_lista_pro, parent, false);
		        	
		        	linhaParte1 =  (LinearLayout) tableRow.findViewById(R.id.linha_parte1); 	
		        	linhaParte1.setBackgroundResource(R.drawable.btn_default_disabled_focused_holo_light);
		        	
		        	
		        	
		    		Bitmap bitmap = null;
	    		      		
		    		
		    		ImageView imageView=(ImageView) tableRow.findViewById(R.id.imageFoto);	
		    			
	    			// The photo is fetched through MeasureUtil by the record id, not read from the
	    			// cursor.
	    			bitmap = MeasureUtil.loadOrderImage(ListaPro.this, id);
	    				
	   				imageView.setImageBitmap(bitmap);
	   				
	   				imageView.setOnClickListener(galleryListener(id, nome));	
		    	
		    		
		        	
		        	
		    		
		    		TextView editTextNome = (TextView) tableRow.findViewById(R.id.nome);
		    		// The name is parsed as HTML, so markup stored in instituicao is shown
		    		// formatted rather than as raw tags.
		    		editTextNome.setText(Html.fromHtml(nome));
		    		
		    		
		    		Button btnEditar = (Button) tableRow.findViewById(R.id.editar);
		    		btnEditar.setOnClickListener(editListener(id));
		    		
		    		
		    		
		        	parent.addView(tableRow);

	    	} while (c.moveToNext());
        	
        }


    	// Cursor, database and helper are closed on every call, because each call opens a new
    	// helper.
    	c.close();
        db.close();
    	dbHelper.close();

    	
    } 
	
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_pro);
        loadList();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// On first launch onCreate and onStart both run, so the list is built twice; the clearing
		// step makes the second build replace the first.
		loadList();

	}


}

/*
 * Lists text models, the modelos rows with tipo 1, each with its description, its text, a delete
 * button and a use button. Using a model inserts a tipo 1 itens row that holds the model's text as
 * conteudo. The row is stamped with the order id, date and title from the launching intent, and
 * the screen then closes without opening an editor. A long press on delete asks for confirmation,
 * removes the model and rebuilds the list. The screen shares the select_modelos layout with the
 * image model list.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class SelecionarModelosTexto extends Activity
{
   SQLiteDatabase database;
   DatabaseHelper dbHelper;
   int screenWidth, screenHeight, pedidoId;
   String title, data;
   
   /**
    * The row id is captured in the closure rather than stored in the button id, so buttons keep
    * their layout ids, and every row, id 1 included, gets a delete listener.
    */
   View.OnLongClickListener createLongClickListener(final int id) {
	    return new View.OnLongClickListener() {
	        @Override
	        public boolean onLongClick(View v) {
	        	
	        	MeasureUtil.vibrate(SelecionarModelosTexto.this);
		        
	            AlertDialog.Builder b = new AlertDialog.Builder(SelecionarModelosTexto.this);
		        b.setTitle(getResources().getString(R.string.mensagem));
		        b.setMessage(getResources().getString(R.string.confirmaexclusao));
		        b.setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {
		        		dbHelper = new DatabaseHelper(SelecionarModelosTexto.this);
		                database = dbHelper.getWritableDatabase();
		                database.delete("modelos", "_id=" + id, null);
		                database.close();
		                dbHelper.close();
		                reloadItems();
		        	}});
		        b.setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	// Cancelling also rebuilds the list.
			        	reloadItems();
			        }
		        });
		        b.show();

	            return false;
	        }
	    };
	}
   
   public void reloadItems() 
   {
	   
		   try 
		   {
			    TableLayout tableLayout = (TableLayout) findViewById(R.id.show_itens_modelos);
			    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			    int row_count = tableLayout.getChildCount();
			    if(row_count > 0) {
			        tableLayout.removeAllViews();
			    }
		        
			    dbHelper = new DatabaseHelper(SelecionarModelosTexto.this);			
			    database = dbHelper.getWritableDatabase();
			    // tipo 1 selects text models; ordering by _id keeps the row order the same across
			    // reloads.
			    String Query = "select _id, descricao, texto from modelos where tipo=1 order by _id";
			    Cursor cursor = database.rawQuery(Query, null);
			    if (cursor.getCount() > 0 && cursor.moveToFirst()) 
			    {
			    	do 
			    	{
			    		final int id = cursor.getInt(cursor.getColumnIndex("_id"));
			    		final String desc = cursor.getString(cursor.getColumnIndex("descricao"));
			        	final String texto = cursor.getString(cursor.getColumnIndex("texto"));
			        	
			    		// The row is not attached during inflation; it is added explicitly once
			    		// its buttons and texts are set.
			    		TableRow row = (TableRow) inflater.inflate(R.layout.linha_modelos_texto, tableLayout, false);
		        		
				        Button btnExcluir = (Button) row.findViewById (R.id.Button1);
				        btnExcluir.setOnLongClickListener(createLongClickListener(id));
				        
				        Button btnOK = (Button) row.findViewById (R.id.Button2);
				    	btnOK.setOnClickListener(createItemClickListener(id));
				        
				        TextView descricao_item = (TextView) row.findViewById (R.id.descricao);
				        descricao_item.setText(desc);
				        TextView texto_item = (TextView) row.findViewById (R.id.texto);
				        texto_item.setText(texto);
				        
				        tableLayout.addView(row);
				        
				    } while (cursor.moveToNext());
			    }
			    cursor.close();
			    database.close();
			    dbHelper.close();
		    }
		    catch (Exception e) 
		    {
		    }

  }
   
   View.OnClickListener createItemClickListener(final int id) {
	    return new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	dbHelper = new DatabaseHelper(SelecionarModelosTexto.this);			
	        	database = dbHelper.getWritableDatabase();
	    	    String Query = "select * from modelos where _id=" + id;
	        	Cursor cursor = database.rawQuery(Query, null);
	        	// A model deleted since the list was drawn gives an empty cursor, so the click
	        	// does nothing.
	        	if (cursor.getCount() > 0 && cursor.moveToFirst()) {				
	            	final String txt = cursor.getString(cursor.getColumnIndex("texto"));
	            	
	        		ContentValues values = new ContentValues();		 							
	        		values.put("idpedido", pedidoId);
	        		values.put("data", data);
	        		values.put("titulo", title);
 			    	values.put("tipo", 1);
	        		// Text items keep their content in conteudo, while image items store theirs in
	        		// image.
	        		values.put("conteudo", txt);
 			    	
 			    	database.insert("itens", null, values);

		 			// finish only schedules the close, so the cursor and database below are still
		 			// closed.
		 			finish();
	        	}	            
	   		    cursor.close();	            
	            database.close();
		        dbHelper.close();
	        }
	    };
	}

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Reusing the select_modelos layout lets reloadItems find show_itens_modelos as in the image
      // list.
      setContentView(R.layout.select_modelos);
      
      dbHelper = new DatabaseHelper(this);			
      database = dbHelper.getWritableDatabase();
      String Query = "select altura, largura from device where _id=1";
      Cursor cursor = database.rawQuery(Query, null);
      if (cursor!= null) {
          if (cursor.moveToFirst() == true) {
	          screenHeight = cursor.getInt(cursor.getColumnIndex("altura"));
	          screenWidth = cursor.getInt(cursor.getColumnIndex("largura"));
          }
      }
      cursor.close();		   
      database.close(); 
      dbHelper.close();
	    
      Intent in = getIntent();
      
      if (in != null)
      {
	      // Expects the extras idped, data and titulo, which are stamped on each new itens row.
	      Bundle conData = in.getExtras();
	     
	      pedidoId = conData.getInt("idped");	
	      data = conData.getString("data");
	      title = conData.getString("titulo");
      }
      
      reloadItems(); 
      
   }
   
   @Override
   protected void onStart()
   { 
	  super.onStart();

	  // Also runs right after onCreate on first launch; on return to this screen it picks up model
	  // changes.
	  reloadItems(); 
   }
}

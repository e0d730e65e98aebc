/*
 * Lists image models, the modelos rows with tipo 2, as table rows with a thumbnail, a description,
 * a delete button and an open button. Opening a model copies its image into a new itens row for
 * the order, date and title passed in the launching intent. It then starts Editor on that row and
 * closes this screen. A long press on delete asks for confirmation, removes the model and rebuilds
 * the list. Thumbnails are scaled from the screen size stored in the device row, and each database
 * access opens and closes its own helper and database.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class SelecionarModelos extends Activity
{
   /**
    * Reassigned and closed in each method that queries, so no connection stays open between calls.
    */
   SQLiteDatabase database;
   DatabaseHelper dbHelper;
   /**
    * The screen size comes from device row 1 in onCreate; pedidoId, title and data come from the
    * intent; modelId holds the row whose deletion is awaiting confirmation.
    */
   int screenWidth, screenHeight, pedidoId, modelId;
   String title, data;
   
   View.OnLongClickListener createLongClickListener(final Button button) {
	    return new View.OnLongClickListener() {
	        @Override
	        public boolean onLongClick(View v) {
	        	// reloadItems put the model's row id into the button's view id; copying it to
	        	// modelId lets the confirm callback read it.
	        	modelId = button.getId();
	        	
	        	MeasureUtil.vibrate(SelecionarModelos.this);
		        
	            AlertDialog.Builder b = new AlertDialog.Builder(SelecionarModelos.this);
		        b.setTitle(getResources().getString(R.string.mensagem));
		        b.setMessage(getResources().getString(R.string.confirmaexclusao));
		        b.setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {
		        		dbHelper = new DatabaseHelper(SelecionarModelos.this);
		                database = dbHelper.getWritableDatabase();
		                database.delete("modelos", "_id=" + modelId, null);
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
	
		    // Clearing old rows first keeps a reload from duplicating the list.
		    int row_count = tableLayout.getChildCount();
		    if(row_count > 0) {
		        tableLayout.removeAllViews();
		    }
	        
		    dbHelper = new DatabaseHelper(SelecionarModelos.this);			
		    database = dbHelper.getWritableDatabase();
		    String Query = "select _id, descricao, image from modelos where tipo=2 order by _id";
		    Cursor cursor = database.rawQuery(Query, null);
		    // On an empty result the loop is skipped and the table stays empty.
		    if (cursor.getCount() > 0 && cursor.moveToFirst()) 
		    {
		    	do 
		    	{
		    		final int id = cursor.getInt(cursor.getColumnIndex("_id"));
		    		final String desc = cursor.getString(cursor.getColumnIndex("descricao"));
		        	final byte[] data = cursor.getBlob(cursor.getColumnIndex("image"));
		    	
		    		// A blank 100x100 bitmap is the fallback for rows without an image; a blob
		    		// that cannot be decoded makes decodeByteArray return null, and the view shows
		    		// nothing.
		    		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);	
		    		
		    		if (data != null) {
		    			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		    		}
		    		
		    		TableRow row = (TableRow) inflater.inflate(R.layout.linha_modelos, tableLayout, false);	
			        ImageView imageView = (ImageView) row.findViewById(R.id.imageViewModelo1);		
			        // Each thumbnail takes 60% of the stored screen size in each direction;
			        // 1080x1920 gives 648x1152. Multiplying before dividing keeps integer math
			        // from rounding to 0.
			        int width = (screenWidth * 60) / 100;
					int height = (screenHeight * 60) / 100;
			        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(width, height);
			        
			        imageView.setLayoutParams(mParams);
			        imageView.setImageBitmap(bitmap);
			        
			        // the first model cannot be deleted
			        Button btnExcluir = (Button) row.findViewById (R.id.Button1);
			        if (id == 1) {
			        	btnExcluir.setVisibility(View.GONE);
			        }
			        else {
			        	// The row id is reused as the button's view id so the long-press listener
			        	// can read it back.
			        	btnExcluir.setId(id);
			        	btnExcluir.setOnLongClickListener(createLongClickListener(btnExcluir));
			        }
			        
			        Button btnOK = (Button) row.findViewById (R.id.Button2);
			    	btnOK.setId(id);
			    	btnOK.setOnClickListener(createItemClickListener(btnOK));
			        
			        TextView descricao_item = (TextView) row.findViewById (R.id.descricao);
			        descricao_item.setText(desc);
			        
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
   
   View.OnClickListener createItemClickListener(final Button button) {
	    return new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	dbHelper = new DatabaseHelper(SelecionarModelos.this);			
	        	database = dbHelper.getWritableDatabase();
	    	    // button.getId() is the model's row id, set in reloadItems.
	    	    String Query = "select * from modelos where _id=" + button.getId();
	        	Cursor cursor = database.rawQuery(Query, null);
	        	if (cursor.getCount() > 0 && cursor.moveToFirst()) {				
	            	final byte[] data = cursor.getBlob(cursor.getColumnIndex("image"));
	            	
	        		// A model without an image does nothing when opened, but the cursor and
	        		// database are still closed below.
	        		if (data != null) {
	        			ContentValues values = new ContentValues();		 							
		 			    values.put("idpedido", pedidoId);
		 			    values.put("data", SelecionarModelos.this.data);
		 			    values.put("titulo", title);
		 			    values.put("tipo", 2);
		 			    values.put("image", data);
		 			    
		 			    // insert returns the new row id, or -1 on failure, and that value is
		 			    // passed to Editor as iditem.
		 			    long rowID = database.insert("itens", null, values);

    		 			Bundle conData = new Bundle();
    		 			conData.putInt("iditem", (int) rowID);
    		 			
    		 			Intent editorIntent = new Intent(SelecionarModelos.this, Editor.class);
    		 			editorIntent.putExtras(conData);
    		 			startActivity(editorIntent);
    		 			// Finishing after the start means pressing back in Editor skips this
    		 			// picker.
    		 			finish();	            		 			
	        		}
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
      setContentView(R.layout.select_modelos);
      
      dbHelper = new DatabaseHelper(this);			
      database = dbHelper.getWritableDatabase();
      // If device row 1 is missing, both sizes stay 0 and the thumbnails get zero size.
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

	  // Also runs right after onCreate on first launch, rebuilding the same rows; when the screen
	  // returns from another activity, it picks up model changes.
	  reloadItems(); 
   }
}

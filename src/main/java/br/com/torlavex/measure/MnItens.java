/*
 * Edits the ordered items of one order, whose id comes in the "idped" extra, stored in table
 * "itens" as text (tipo 1) or image (tipo 2). Each displayed row gets a date, a title, a delete
 * button on long press, an action button and a move-up button. Every edit opens a fresh
 * DatabaseHelper, writes one change, closes it and calls loadItens, which rebuilds the whole table
 * after initSequencia has given each item a nonzero sequencia to sort by. onCreate reads display
 * sizes and a lib flag from device row 1, loads an interstitial shown on back press, and wires
 * buttons that add items (MnTipos) or send the order (SendPed).
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MnItens extends Activity {
	/**
	 * Comes from the "idped" extra; every query and reload in this class is scoped to it.
	 */
	int pedidoId;
	/**
	 * Read from device row 1; used as the width of text items and of image items.
	 */
	int largura;
	/**
	 * Read from device row 1; used as the height of image items.
	 */
	int altura;
	LinearLayout linhaParte1;
	/**
	 * Shared by every handler below, each of which reassigns and closes it, so only one operation
	 * should use it at a time.
	 */
	SQLiteDatabase db;
    DatabaseHelper dbHelper;
	ScrollView scrollView;
	private InterstitialAd interstitialAd;
	/**
	 * Defaults to "N" and is replaced by the device row's lib column when that row exists.
	 */
	String libStatus = "N";
	
		
	// Scrolls to the end of the list once the layout has been queued
	private void scrollToBottom() {
		
		  // The Handler is created on the calling thread, the UI thread here, so the scroll posted
		  // back to it runs on the UI thread after the rows just added.
		  final Handler handler = new Handler();
		  final Runnable r = new Runnable()
		  {
		      public void run() 
		      {
		          handler.post(new Runnable() 
		          {
		              @Override
		              public void run() 
		              {
		                  scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		              }
		          });
		      }
		  };

		  new Thread(r).start();
		  
	 }			

    /**
     * Parses the date the row currently shows so the picker opens on it; the format matches the
     * display rule in loadItens: dd/MM/yyyy for Portuguese, yyyy-MM-dd otherwise.
     */
    View.OnClickListener dateClickListener (final TextView  textView,final int id) {
        return new View.OnClickListener() {
            public void onClick(View view) {         
        		MeasureUtil.vibrate(MnItens.this);
        		        		
        		
        		
        		
        		String data_m = textView.getText().toString();	
 
            	try {

                    SimpleDateFormat df = null;
                    
                    if (Locale.getDefault().getLanguage().equals("pt")) {              
                        
                        df = new SimpleDateFormat("dd/MM/yyyy");                      
                    }
                    
                    else {
                    	
                        df = new SimpleDateFormat("yyyy-MM-dd");               	
                    }
                    
                    
                    // A value that doesn't fit the chosen format throws here; the catch below only
                    // logs, so no picker appears.
                    Date d_formatada = new Date(df.parse(data_m).getTime());
                    
                    
                    
                    
                    
                				
                	Calendar c = Calendar.getInstance();
                	c.setTime(d_formatada);
                	
                	
                	int ano = c.get(Calendar.YEAR);
                	// Calendar months are zero-based, the same as DatePickerDialog's, so the value
                	// is passed on unchanged.
                	int mes = c.get(Calendar.MONTH);
                	int dia = c.get(Calendar.DAY_OF_MONTH);
                	
                	
            		
            		
            		
                    new DatePickerDialog(MnItens.this, new DatePickerDialog.OnDateSetListener() {
                        
                    	
                    	@Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    		
                     	
                    		
                    		String day = String.valueOf(dayOfMonth);
                    		
                    		// monthOfYear is zero-based, so one is added to store the calendar
                    		// month.
                    		String mm = String.valueOf(monthOfYear+1);
                    		
                    		// Padding gives fixed-width parts; for example month index 8 becomes
                    		// "09" and day 7 becomes "07", so the stored string always has eight
                    		// digits.
                    		if (day.length()==1) day = "0" + day;
                    		if (mm.length()==1) mm = "0" + mm;
                    		
                    		// Stored as yyyyMMdd
                    		String textData = year + mm + day;
                    		
                            ContentValues cv = new ContentValues();
				            
                    		cv.put("data",textData);
                    		
                            dbHelper = new DatabaseHelper(MnItens.this);
                            db = dbHelper.getWritableDatabase();
                            
                            // Only the tapped item's date changes; the reload then shows it
                            // reformatted through MeasureUtil.
                            db.update("itens", cv, "_id=" + id, null);
                            
                            db.close();
                            dbHelper.close();
                            
                		    loadItens(pedidoId);
                        }
                    }, ano, mes, dia).show();
                	
                }
                catch (Exception e) {Log.i("measure", "falhou----------");}
                

            }
        };
    } 
	
	
	
	

	
	
	/**
	 * Long press asks for confirmation before deleting the item by id; the confirm button deletes
	 * and reloads, the cancel button only reloads.
	 */
	View.OnLongClickListener deleteLongClickListener (final Button btn, final int id) {
        return new View.OnLongClickListener() {
            public boolean onLongClick(View view) {         
        		MeasureUtil.vibrate(MnItens.this);
        		
        		
        				
    			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(MnItens.this);
    			AlertDialog ad;
                
    	    		
    			dlgAlert.setTitle(MnItens.this.getResources().getString(R.string.mensagem));
    			dlgAlert.setMessage(MnItens.this.getResources().getString(R.string.confirmaexclusao));
    			dlgAlert.setPositiveButton(MnItens.this.getResources().getString(R.string.sim),
    				new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    				    		 	                        	
    				    		
                                dbHelper = new DatabaseHelper(MnItens.this);
                                db = dbHelper.getWritableDatabase();

                                
                                
    				    		db.delete("itens", "_id=" + id, null);	
    				    		
                                db.close();
                                dbHelper.close();

                				
                				loadItens(pedidoId);
        				
    					}
    				});
    			
    					
    			    			
    			dlgAlert.setNegativeButton(MnItens.this.getResources().getString(R.string.nao),
    				new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						
    				    	loadItens(pedidoId);
    					}
    				});
    		
    	    	ad = dlgAlert.create();  	           	
    			ad.show();
                	
        	    // Returning false leaves the long press unconsumed, so the view may also treat it
        	    // as a normal click.
        	    return false;
                
            }
        };
    };

    
    
    
    
    // Items without a sequence get their own id as sequence
    public void initSequencia() {
    	dbHelper = new DatabaseHelper(this);	
		db = dbHelper.getWritableDatabase();	

		
		// Rows are read in _id order and changed through the same open database while the cursor
		// walks them.
		String sqle = "select _id, sequencia from itens where idpedido=" + pedidoId + " order by _id";
		Cursor c = db.rawQuery(sqle, null);

		if (c.getCount() > 0 && c.moveToFirst()) {

	    	do {
	    		
	    		int id = c.getInt(c.getColumnIndex("_id"));
	    		int sequencia = c.getInt(c.getColumnIndex("sequencia"));
	    		
	    		// Only items with sequencia 0 are changed; for example, item _id 12 with sequencia
	    		// 0 gets sequencia 12, and items that already have a position keep it.
	    		if(sequencia==0) {
	    			
                    ContentValues cv = new ContentValues();
		            
                    cv.put("sequencia", id);
                    
                    db.update("itens", cv, "_id=" + id, null);
                            
	    		}
	    		
	    	} while(c.moveToNext());
		}

		
		c.close();
		db.close();
		dbHelper.close();
    	
    }
    
    
    public void loadItens(final int idPedido) {

    	
    	// Runs first so that no item has sequencia 0 when the list below is sorted by it.
    	initSequencia();
    	
		try {
	    	 	
	    	TableLayout parent = (TableLayout)findViewById(R.id.tabela_itens);
	        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	        
	        // The table is cleared so that each call replaces the rows rather than adding to them.
	        if(parent.getChildCount() > 0) {
	            parent.removeAllViews(); 	
	        }
	        
	    	
	        
	        dbHelper = new DatabaseHelper(this);
	        db = dbHelper.getWritableDatabase();	
	        
	
	  		

	    	// Sorting by sequencia is what makes the move-up swaps visible as a new order.
	    	String sqle = "select * from itens where idpedido=" + idPedido + " order by sequencia";
	    	Cursor c = db.rawQuery(sqle, null);
	    		
	    	if (c.getCount() > 0 && c.moveToFirst()) {
		
		    	do {
		        	final int id = c.getInt(c.getColumnIndex("_id"));
		    		final String conteudo = c.getString(c.getColumnIndex("conteudo"));
		    		byte[] _imagem = c.getBlob(c.getColumnIndex("image")); 
		    		int tipo = c.getInt(c.getColumnIndex("tipo"));
		    		
		    		final int sequencia = c.getInt(c.getColumnIndex("sequencia"));
		    		
		    		String data = c.getString(c.getColumnIndex("data"));
		    		
		    		String titulo = c.getString(c.getColumnIndex("titulo"));
		    		
		    		
		    		
		    		
		        	// A blank 50x100 bitmap stands in when the item has no stored image; only
		        	// image items display it.
		        	Bitmap bitmap = Bitmap.createBitmap(50,100, Bitmap.Config.ARGB_8888);
		        	
		        	if (_imagem != null)  bitmap = BitmapFactory.decodeByteArray(_imagem, 0, _imagem.length);;
		    		
		        	
		        	
		        	
		        	TableRow tableRow = (TableRow)layoutInflater.inflate(R.layout.linha_lista_itens, parent, false);
		        	
		        	
		        	linhaParte1 =  (LinearLayout) tableRow.findViewById(R.id.linha_parte1); 	
		        	linhaParte1.setBackgroundResource(R.drawable.btn_default_disabled_focused_holo_light);
		        	
		        	
		        	
		    		
		        	
		        	// Only tipo 1 fills the text view and only tipo 2 fills the image view; an
		        	// item of any other tipo shows just its date, title and buttons.
		        	if(tipo==1) {
		        	
			    		TextView tv = (TextView) tableRow.findViewById(R.id.linha_conteudo);
			    		
			    		
			            tv.setWidth(MnItens.this.largura); 
			    		
			    		tv.setText(conteudo);
		        	}

		    		
					if(tipo==2) {
			    			
			    		ImageView imageView=(ImageView) tableRow.findViewById(R.id.imageView1);	
			    		
			    		// The image is forced to the device row's largura by altura; if that row
			    		// was missing, both are 0.
			    		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(largura,altura);

			    		
			    		imageView.setLayoutParams(params);
			    				
			    				
			   				imageView.setImageBitmap(bitmap);
			    			
			    	}
		    		
		    		
		    		
		        	// The stored date is converted for display, and for non-Portuguese locales
		        	// converted again to ISO form, which is the format dateClickListener parses
		        	// back.
		        	data = MeasureUtil.toDisplayDate (data);
		    		
		            
		            TextView editTextData = (TextView) tableRow.findViewById(R.id.data);
		            
		            
		            if (Locale.getDefault().getLanguage().equals("pt")) {
		            	
		            	editTextData.setText(data);
		            }
		            
		            else {
		            	
		            	editTextData.setText(MeasureUtil.toIsoDate(data));
		            }
		    		
		    		
		    		
		    		// Every listener gets this row's TextView and id, so a tap edits only this
		    		// item.
		    		editTextData.setOnClickListener(dateClickListener(editTextData, id));
		    	
		    		
		    		
		       		final TextView textView = (TextView) tableRow.findViewById(R.id.titulo);
		    		
		    		textView.setText(titulo);

		       		
		       		textView.setOnClickListener(editTitleListener(textView, id));
		       		
		       		
			    		
			    		Button btnExcluir = (Button) tableRow.findViewById(R.id.Button1);
			    		btnExcluir.setOnLongClickListener(deleteLongClickListener(btnExcluir, id));	    		
			    		
			    		
			    		
			    		final Button btnAcao = (Button) tableRow.findViewById(R.id.Button2);
			    		
			    		
			    		// The item id is stored as the button's view id so actionListener can read
			    		// it back with getId.
			    		btnAcao.setId(id);
			    		
			    		btnAcao.setOnClickListener(actionListener (btnAcao, tipo));
			    		
			    		
			    		
			    		Button btnSubir = (Button) tableRow.findViewById(R.id.Button3);
			    		
			    		// Move-up is keyed by the item's sequence value, not its id, because the
			    		// swap looks for its neighbour in sequence order.
			    		btnSubir.setOnClickListener(moveUpListener(sequencia));
			    		
			    		

			        	parent.addView(tableRow);

		    	} while (c.moveToNext());
	    	
	    	}

		

			c.close();
			db.close();
			dbHelper.close();
		}
		catch(Exception e) {
			
		}
		
		
		// Runs whether or not the rebuild succeeded, so the newest item at the bottom comes into
		// view.
		scrollToBottom();
	
    }
    

    
    
    // Swaps the item's sequence with the previous item's
    View.OnClickListener moveUpListener(final int sequencia) {
        return new View.OnClickListener() {
            public void onClick(View view) {         
        		MeasureUtil.vibrate(MnItens.this);
                dbHelper = new DatabaseHelper(MnItens.this);
                db = dbHelper.getWritableDatabase();
                
                
                // Sorting by sequencia makes the previous cursor row the item displayed just
                // above.
                String sqle = "select _id, sequencia from itens where idpedido=" + pedidoId + " order by sequencia";
            	Cursor c = db.rawQuery(sqle, null);
            		
            	if (c.getCount() > 0 && c.moveToFirst()) {

            	    do {
            	    	
	                	int id = c.getInt(c.getColumnIndex("_id"));
	                    int position = c.getInt(c.getColumnIndex("sequencia"));
	                    
	                    if (position==sequencia) {
	                        
		                    // moveToPrevious fails on the first row, so the top item stays where
		                    // it is and nothing is written.
		                    if (c.moveToPrevious()) {
		                    	
		                    	int idImgPrevious = c.getInt(c.getColumnIndex("_id"));
		                   	    int positionPrevious = c.getInt(c.getColumnIndex("sequencia"));
		                   	    
		                   	    
	                            ContentValues cv = new ContentValues();
			            
	                            // The two values are exchanged; for example, an item at 5 whose
	                            // predecessor is at 3 ends at 3 and the predecessor at 5.
	                            cv.put("sequencia", positionPrevious);
	                            
	                            db.update("itens", cv, "_id=" + id, null);
	                            
	                            
	                            
	                            cv = new ContentValues();
			            
	                            cv.put("sequencia", position);
	                            
	                            db.update("itens", cv, "_id=" + idImgPrevious, null);         
		                   	    
		                    }
		                    
		                    // The scan stops at the first row with the clicked sequence, whether
		                    // or not a swap happened.
		                    break;
	                    	
	                    }
            	    	
            	    }	
            	    while(c.moveToNext());
            	}
            	
                c.close();
                db.close();
                dbHelper.close();
                
                loadItens(pedidoId);
                
            }
        };
    } 
    
    
    
    
    /**
     * Chooses the editor by item type: text items open EditarItem for a result with request code
     * 3, and image items open Editor. In both cases the item id is read from the button's id.
     */
    View.OnClickListener actionListener (final Button b, final int tipo) {
        return new View.OnClickListener() {
            public void onClick(View view) {         
        		MeasureUtil.vibrate(MnItens.this);
        		
        		
        		if(tipo==1) {
                    
            		Bundle params = new Bundle(); 
                    params.putInt("iditem", b.getId());
                    
                    Intent intent = new Intent(MnItens.this, EditarItem.class);
                    intent.putExtras(params);
                                                            
                    startActivityForResult(intent, 3); 
        		}
        		
        		
        		if(tipo==2) {
        			
                    
            		Bundle params = new Bundle(); 
                    params.putInt("iditem", b.getId());
                    
                    Intent intent = new Intent(MnItens.this, Editor.class);
                    intent.putExtras(params);
                                                            
                    startActivity(intent); 
        			
        			
        		}
                
            }
        };
    };
    
    
    
    
    /**
     * Shows a dialog with a single-line text field to rename the item's title and saves it on
     * confirmation.
     */
    View.OnClickListener editTitleListener (final TextView textView, final int id) {
        return new View.OnClickListener() {
            public void onClick(View view) {         
        		MeasureUtil.vibrate(MnItens.this);
        		
        		String text = textView.getText().toString();
        		
        		// When the title is still the digitetitulo prompt, the field starts empty so the
        		// user doesn't have to erase the prompt text.
        		text = getString(R.string.digitetitulo).equals(text) ? "" : text;
        		
        		

        		final EditText label = new EditText(MnItens.this);
        		
           		 label.setText(text);

           		 label.setInputType(InputType.TYPE_CLASS_TEXT);
           		 
           		 // Titles are capped at 30 characters by the input filter.
           		 int maxLength = 30;
           		 
           		 label.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
           		 
        			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(MnItens.this);
        			AlertDialog ad;

           		 dlgAlert.setView(label);
           		
        			dlgAlert.setTitle(MnItens.this.getResources().getString(R.string.editartitulo));
        			dlgAlert.setMessage(MnItens.this.getResources().getString(R.string.digitenovotitulo));
        			dlgAlert.setPositiveButton(MnItens.this.getResources().getString(R.string.salvar),
        				new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        				    		
        			            ContentValues cv = new ContentValues();
        			            
        			            // Whatever is typed is saved as is, including an empty string.
        			            cv.put("titulo", label.getText().toString());
	        			
        			            dbHelper = new DatabaseHelper(MnItens.this);
        			            db = dbHelper.getWritableDatabase();
        			            
        			            db.update("itens", cv, "_id=" + id, null);
        			            
        			            db.close();
        			            dbHelper.close();
        			            
        			            loadItens(pedidoId);
        			    			        				
        					}
        				});
        			
        					
        			    			
        			dlgAlert.setNegativeButton(MnItens.this.getResources().getString(R.string.cancelar),
        				new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        						
        				    	// Cancel writes nothing and doesn't reload.
        				    	return;
        					}
        				});
        		
        	    	ad = dlgAlert.create();  	           	
        			ad.show();
                
            }
        };
    };
    
    
    
	/**
	 * Shows the interstitial if one has finished loading, then closes the screen in either case.
	 */
	public void onBackPressed() {
    	
    	
		if (this.interstitialAd.isLoaded()) {
			
			this.interstitialAd.show();
		} 
		
        
    	finish();
		
	}
	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        setContentView(R.layout.lista_itens);
        
		
		// Loading starts as soon as the screen opens so that an ad may be ready by the time the
		// user presses back.
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		AdRequest adRequest = new AdRequest.Builder()
			.build();

		this.interstitialAd.loadAd(adRequest);
	
		
		// Loads the next interstitial
		this.interstitialAd.setAdListener(new AdListener() {
			
			public void onAdClosed() { 
				
				
				// A new request is made each time an ad is closed, so another one can be shown on
				// a later back press.
				AdRequest _adRequest = new AdRequest.Builder()
				.build();
				interstitialAd.loadAd(_adRequest);
				
			}
		});	
		
		
        
        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        

        
        dbHelper = new DatabaseHelper(this);	
		db = dbHelper.getWritableDatabase();
		
		
		// Sizes and the lib flag are always read from device row 1.
		int deviceId=1;
		
		Cursor c = db.rawQuery("select altura, largura, lib from device where _id="+deviceId, null);

		

	    // With no device row, altura and largura stay 0 and libStatus stays "N".
	    if (c!=null && c.moveToFirst()) {
            
            this.altura = c.getInt(c.getColumnIndex("altura"));
	    	this.largura = c.getInt(c.getColumnIndex("largura"));
	    	
	    	this.libStatus = c.getString(c.getColumnIndex("lib"));
	    	
	    }
	    
		
        c.close();
		db.close();
		dbHelper.close();
		
        Intent intent = getIntent();
        
        if (intent != null) {
        	
        	        	
            Bundle params = intent.getExtras();
            
            // If "idped" is absent, getInt gives 0.
            pedidoId = params.getInt("idped");
            
        }
    
        
       

        Button addpg = (Button) findViewById(R.id.addpg);
        addpg.setOnClickListener(new View.OnClickListener() {		  
   			public void onClick(View v) {
   				
   				MeasureUtil.vibrate(MnItens.this);
   				
                Bundle params = new Bundle(); 
                params.putInt("idped", pedidoId);
                
                
                // Passes the current order id to MnTipos; the new item shows up when onStart
                // reloads the list.
                Intent intent = new Intent(MnItens.this, MnTipos.class);
   				intent.putExtras(params);
   				startActivity(intent);   
  		
   			}
   		});	         
        
				      
        

        Button btnPdf = (Button) findViewById(R.id.pdf);
        btnPdf.setOnClickListener(new View.OnClickListener() {		  
   			public void onClick(View v) {
   				
   				MeasureUtil.vibrate(MnItens.this);
   				
   				// The send screen opens only when the order has at least one item; otherwise a
   				// naohaconteudo alert is shown.
   				int itensCount = MeasureUtil.countItems(MnItens.this, pedidoId);
   				
   				if(itensCount>0) {
   	                Bundle params = new Bundle(); 
	                params.putInt("idped", pedidoId);
                
                
	                Intent intent = new Intent(MnItens.this, SendPed.class);
	                intent.putExtras(params);
	   				startActivity(intent);   
	
   				}
   				
   				
   				else {
	    			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(MnItens.this);
	    			AlertDialog ad;
	            	
	            	dlgAlert.setTitle(MnItens.this.getResources().getString(R.string.mensagem));
	            	dlgAlert.setMessage(MnItens.this.getResources().getString(R.string.naohaconteudo));
	            	dlgAlert.setPositiveButton("Ok",
	            		new DialogInterface.OnClickListener() {
	            			public void onClick(DialogInterface dialog, int which) {
	            				
	            				return;
	            			}
	            		});

	            	ad = dlgAlert.create();  	           	
	            	ad.show();
   					
   				}
					
   			}
   		});	          
        
        
        // This first build runs before onStart, which builds the list again.
        loadItens(pedidoId);
    }
	

	
    @Override
    protected void onStart() {
    	
		super.onStart();

		// Reloading in onStart picks up changes made by the editor, type and send screens when the
		// user comes back.
		loadItens(pedidoId);

    }
    
	
	
}

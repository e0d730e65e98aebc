/*
 * Lists stored subjects (rows of the pedidos table) ten per page with a search box, and routes
 * each row to delete, edit, content and gallery screens. onCreate requests camera and storage
 * permissions, reads the screen size and lib flag from row 1 of device, and seeds one blank page
 * template and one logo when their tables are empty. It then wires the search and paging buttons
 * and loads the first page. onStart runs after onCreate and on every return; it rereads the five
 * field labels and the subject count, resets paging to the first page and reloads. loadPedidos
 * rebuilds the whole table each time, and every row's listeners capture that row's _id.
 */
package br.com.torlavex.measure;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Activity tela inicial, qdo o usuario inicia o app
 * Apresenta lista de assuntos pesquisados através de SQLite
 */
public class ListaAssunto extends Activity {
    SQLiteDatabase database;
	DatabaseHelper dbHelper;
	SearchView searchView;
	LinearLayout linhaParte1;
	/**
	 * Today's day, month and year, as numbers and as zero-padded text, filled in onCreate.
	 */
	String diaTexto, mesTexto, anoTexto;
	int ano=0, mes=0, dia=0;
	int altura;
	int largura;
	String label1;
	String label2;
	String label3;
	String label4;
	String label5;	
	/**
	 * Value of the lib column of device row 1; it stays N when that row is missing.
	 */
	String libFlag="N";
	//Paginacao da lista
	int offset=0, totalItens = 0, pageSize=10;

	/**
	 * Pergunta confirmacao de exclusao do assunto na tabela detalhe
	 * @param id Identificador interno do assunto na tabela master
	 * @return Variavel identificadora do evento
	 */
	OnLongClickListener createDeleteListener(final int id) {
        return new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MeasureUtil.vibrate(ListaAssunto.this);
				AlertDialog.Builder alertabuilder = new AlertDialog.Builder(ListaAssunto.this);  
				alertabuilder.setTitle(getResources().getString(R.string.mensagem));  
				alertabuilder.setMessage(getResources().getString(R.string.confirmaexclusao));				
			    alertabuilder.setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {  
			    	@Override  
					public void onClick(DialogInterface dialog, int which) {
						// This path must match the one the subject's PDF is written to: the
						// folderName folder plus docPrefix, the id and ".pdf".
						File f = new File(Environment.getExternalStorageDirectory()+"/"+MeasureUtil.folderName+"/"+MeasureUtil.docPrefix+id+".pdf");
						// The PDF is deleted only if present, so subjects that were never exported
						// go straight to the table deletes.
						if(f.exists()){
						     f.delete();
						}

						dbHelper = new DatabaseHelper(ListaAssunto.this);
						database = dbHelper.getWritableDatabase();
						// Removes the subject row and all its itens rows (matched by idpedido),
						// then reloads the unfiltered list at the current offset.
						database.delete("pedidos", "_id="+id, null);
						database.delete("itens", "idpedido="+id, null);
						database.close();
						dbHelper.close();
						loadPedidos("");
						
					}
			    });
			    alertabuilder.setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {  
				    @Override  
				    public void onClick(DialogInterface dialog, int which) {  
				    	// Declining also reloads the unfiltered list, which replaces any search
				    	// result being shown.
				    	loadPedidos("");
				    }
			    });
			    alertabuilder.show();  	
                // Returning false leaves the long click unconsumed.
                return false;
			}
        };
    }
    
	/**
	 * Efetua a pesquisa no SQLite e carrega a lista de assuntos de tela
	 * Critério de peesquisa pode ser qualquer trecho em qualquer dos 5 campos ou no status da tabela master
	 *@param filtro String localizada para pesquisa
	 */
	public void loadPedidos(String filtro){
		int id;
		String data;
		String campo1;
		String campo2;
		String campo3;
		String campo4;
		String campo5;
		String idioma=Locale.getDefault().getLanguage();
		// offset and pageSize are ints concatenated into the LIMIT; a search shows the first
		// pageSize matches. The filter text is bound through args, so % and _ typed by the user
		// act as LIKE wildcards.
		String query="select * from pedidos order by data desc, linha1, linha2 limit "+offset+","+pageSize;
		String[] args=null;
		
		// Only an empty filter uses offset; otherwise all six LIKE parameters get the same
		// pattern, so ab becomes %ab%.
		if (!"".equals(filtro)){
			String like="%"+filtro+"%";
			query="select * from pedidos where linha1 like ? or linha2 like ? or linha3 like ? or linha4 like ?"
					+" or linha5 like ? or status like ? order by data desc, linha1, linha2 limit "+pageSize;
			args=new String[]{like, like, like, like, like, like};
		}
		TableLayout tabela = (TableLayout) findViewById(R.id.tabela_itens);	
		LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		// Old rows are removed first, so each call replaces the shown page instead of appending to
		// it.
		if (tabela.getChildCount()>0){
			tabela.removeAllViews();
		}
		dbHelper = new DatabaseHelper(this);
		database = dbHelper.getWritableDatabase();
		Cursor c=database.rawQuery(query, args);
		if (c!=null){	
			if (c.moveToFirst()){
				do{
					id=c.getInt(c.getColumnIndex("_id"));
					// data holds eight digits: year, month, then day. Portuguese devices show
					// day/month/year, others year-month-day, and a null date shows as empty.
					if (!c.isNull(c.getColumnIndex("data"))){
						data=c.getString(c.getColumnIndex("data"));
					    if (idioma.equals("pt")){
					    	data = data.substring(6,8)+"/"+ data.substring(4,6)+"/"+ data.substring(0,4);
					    }else{
					    	data = data.substring(0,4)+ "-"+ data.substring(4,6)+"-"+data.substring(6,8);
					    }
					}else{
						data="";
					}		
					// Null text columns are shown as empty strings.
					if (c.isNull(c.getColumnIndex("linha1"))){
						campo1="";
					}else{
						campo1=c.getString(c.getColumnIndex("linha1"));
					}
					if (c.isNull(c.getColumnIndex("linha2"))){
						campo2="";
					}else{
						campo2=c.getString(c.getColumnIndex("linha2"));
					}
					if (c.isNull(c.getColumnIndex("linha3"))){
						campo3="";
					}else{
						campo3=c.getString(c.getColumnIndex("linha3"));
					}
					if (c.isNull(c.getColumnIndex("linha4"))){
						campo4="";
					}else{
						campo4=c.getString(c.getColumnIndex("linha4"));
					}
					if (c.isNull(c.getColumnIndex("linha5"))){
						campo5="";
					}else{
						campo5=c.getString(c.getColumnIndex("linha5"));
					}
												
					// Inflating with the table as parent but not attached gives the row
					// TableLayout layout params; addView below attaches it.
					TableRow row_ficha = (TableRow) inflater.inflate(R.layout.linha_lista_assunto, tabela, false);
					linhaParte1=(LinearLayout) row_ficha.findViewById(R.id.linha_parte1);	

					ImageView imageFoto=(ImageView) row_ficha.findViewById(R.id.imageFoto); 
					// The image and all four listeners of this row are bound to its _id.
					Bitmap thumbnail=MeasureUtil.loadOrderImage(ListaAssunto.this, id);
					imageFoto.setImageBitmap(thumbnail);
					imageFoto.setOnClickListener(createGalleryListener(id));
							
					TextView dataaula = (TextView) row_ficha.findViewById(R.id.dataaula);
					dataaula.setText(data);	
					TextView linha1 = (TextView) row_ficha.findViewById(R.id.linha1);
					TextView rotulo1 = (TextView) row_ficha.findViewById(R.id.rt_linha1);
					// Labels come from device row 1 and are set in onStart; before that they are
					// null, so the first load in onCreate shows empty labels until onStart
					// reloads.
					rotulo1.setText(label1);
					linha1.setText(campo1);	
					TextView linha2 = (TextView) row_ficha.findViewById(R.id.linha2);
					TextView rotulo2 = (TextView) row_ficha.findViewById(R.id.rt_linha2);
					rotulo2.setText(label2);
					linha2.setText(campo2);	
					TextView linha3 = (TextView) row_ficha.findViewById(R.id.linha3);
					TextView rotulo3 = (TextView) row_ficha.findViewById(R.id.rt_linha3);
					rotulo3.setText(label3);
					linha3.setText(campo3);
					TextView linha4 = (TextView) row_ficha.findViewById(R.id.linha4);
					TextView rotulo4 = (TextView) row_ficha.findViewById(R.id.rt_linha4);
					rotulo4.setText(label4);
					linha4.setText(campo4);
					TextView linha5 = (TextView) row_ficha.findViewById(R.id.linha5);
					TextView rotulo5 = (TextView) row_ficha.findViewById(R.id.rt_linha5);
					rotulo5.setText(label5);
					linha5.setText(campo5);		
					Button deletar = (Button) row_ficha.findViewById(R.id.deletar);
					deletar.setOnLongClickListener(createDeleteListener(id));
					Button editar = (Button) row_ficha.findViewById(R.id.editar);
					editar.setOnClickListener(createEditListener(id));	
					Button incluirConteudo = (Button) row_ficha.findViewById(R.id.linha_botao_conteudo);
					incluirConteudo.setOnClickListener(createContentListener(id));	
					tabela.addView(row_ficha);
				} while(c.moveToNext());
			}
		}
		c.close();
		database.close();
		dbHelper.close();
	}
    /**
     * Opens the edit screen for this subject, passing its id under the key idped.
     */
    OnClickListener createEditListener(final int id) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
            	MeasureUtil.vibrate(ListaAssunto.this);
       			Bundle b = new Bundle();
    			b.putInt("idped", id);
                Intent it = new Intent(ListaAssunto.this, EditarAssunto.class);
                it.putExtras(b);
                startActivity(it); 
            }
        };
    }    
    /**
     * Opens MnItens for this subject's content, also keyed idped.
     */
    OnClickListener createContentListener(final int id) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
            	MeasureUtil.vibrate(ListaAssunto.this);
       			Bundle b = new Bundle();
    			b.putInt("idped", id);
                Intent it = new Intent(ListaAssunto.this, MnItens.class);
                it.putExtras(b);
                startActivity(it); 
            }
        };
    }
    /**
     * The gallery receives the id under idpro rather than idped, so GaleriaPro must read that key.
     */
    OnClickListener createGalleryListener(final int id) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
            	MeasureUtil.vibrate(ListaAssunto.this);
       			Bundle b = new Bundle();
    			b.putInt("idpro", id);
                Intent it = new Intent(ListaAssunto.this, GaleriaPro.class);
                it.putExtras(b);
                startActivity(it); 
            }
        };
    }
	@Override
	public void onBackPressed() {
		// Back asks first: Yes finishes this activity, No only closes the dialog.
		AlertDialog.Builder alertabuilder = new AlertDialog.Builder(ListaAssunto.this);  
		alertabuilder.setTitle(R.string.sairdoapp);  
		alertabuilder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {  
		    @Override  
		    public void onClick(DialogInterface arg0, int arg1) {  
		        ListaAssunto.this.finish();		        
		    }
		});
		alertabuilder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {  
		    @Override  
		    public void onClick(DialogInterface arg0, int arg1) {
		    }
		});
		alertabuilder.show();  		
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_assunto);
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		
    	// Request code 1 is matched in onRequestPermissionsResult.
    	boolean cameraGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED;
		boolean storageGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED;
		// Both are requested together when either is missing, in this order, which the result
		// handler's indexes rely on.
		if (!cameraGranted || !storageGranted){
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);        		
		}
		
        // Total subject count, used by the next-page button as the paging bound.
        totalItens=MeasureUtil.countOrders(this);
		
		/**
		 * Barra superior de pesquisa
		 */
		searchView = (SearchView) findViewById(R.id.searchView1);
		searchView.setQueryHint(getResources().getString(R.string.localizar));
		searchView.setOnQueryTextListener(new OnQueryTextListener() {
			/**
			 * Recarrega a lista completa quando a pesquisa é limpa
			 */
			@Override
			public boolean onQueryTextChange(String s) {
				// Clearing the box restores the unfiltered page; typed text only searches on
				// submit.
				if (s.equals("")){
					loadPedidos("");
				}
				return false;
			}
			/**
			 * Executa a pesquisa ao confirmar o texto na caixa de pesquisa
			 */
			@Override
			public boolean onQueryTextSubmit(String s) {
				// Returning false leaves the SearchView's default submit handling in place.
				if (!s.equals("")){
					loadPedidos(s);
				}
				return false;
			}

		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
		    @Override
		    public boolean onClose() {
		    	loadPedidos("");
		        return false;
		    }
		});

		try{
			Date myDate = new Date();
			Calendar myCal = Calendar.getInstance();
			myCal.setTime(myDate);
			dia = myCal.get(Calendar.DAY_OF_MONTH);
			ano = myCal.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, hence the +1; one-digit values get a leading zero, so
			// 3 becomes 03.
			mes = myCal.get(Calendar.MONTH) + 1;
			diaTexto = String.valueOf(dia);
			mesTexto = String.valueOf(mes);
			anoTexto = String.valueOf(ano);
			if (diaTexto.length() == 1) {
				diaTexto = "0".concat(diaTexto);
			}
			if (mesTexto.length() == 1) {
				mesTexto = "0".concat(mesTexto);
			}
		}catch (Exception e){
		}

	    /**
	     * Busca tamanho da tela e outras configurações salvas no SQLite 
	     */
	    dbHelper = new DatabaseHelper(this);
		database = dbHelper.getWritableDatabase();
		Cursor c=database.rawQuery("select altura, largura, lib from device where _id=1", null); 
	    // Without row 1, altura and largura stay 0 and libFlag stays N.
	    if (c.getCount()>0){
            if (c.moveToFirst()){
            	altura=c.getInt(c.getColumnIndex("altura"));
            	largura=c.getInt(c.getColumnIndex("largura"));
            	libFlag=c.getString(c.getColumnIndex("lib"));            	
            }			    	
	    }
		c.close();
		database.close();
		dbHelper.close();  

	    /**
	     * Cria modelo inicial e salva no SQLite
	     */
	    dbHelper = new DatabaseHelper(this);
		database = dbHelper.getWritableDatabase();
		Cursor c_mod=database.rawQuery("select _id, image from modelos order by _id", null); 
		// Only an empty modelos table gets the blank white page sized largura by altura.
		// createBitmap throws unless both sizes are above zero, so device row 1 must already hold
		// the screen size that Inicio writes.
		if (c_mod.getCount()==0){
			Bitmap bg = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
			Canvas canvas1 = new Canvas(bg);  
			canvas1.drawColor(Color.WHITE); 
    		ByteArrayOutputStream byteArrayObj = new ByteArrayOutputStream();  
    		// PNG is lossless, so the quality value 100 has no effect here.
    		bg.compress(Bitmap.CompressFormat.PNG, 100, byteArrayObj);  
    		byte[] thumb = byteArrayObj.toByteArray(); 
    		ContentValues newValues = new ContentValues();  
    	    newValues.put("_id", 1);
    	    newValues.put("descricao", "P\u00e1gina em branco");
    	    newValues.put("tipo", 2);
    	    newValues.put("image", thumb);
    	    database.insert("modelos", null, newValues);
		}  
		c_mod.close();
		database.close(); 
		dbHelper.close();
		    
	    /**
	     * Cria imagem inicial do logotipo e salva no SQLite 
	     */
	    dbHelper = new DatabaseHelper(this);
		database = dbHelper.getWritableDatabase();
		Cursor c_log=database.rawQuery("select _id, image from logotipos order by _id", null); 
		// Only when logotipos is empty is the logo250 drawable scaled to 250 by 250, stored as PNG
		// in row 1 and marked vigente S.
		if (c_log.getCount()==0){
			//Converter logotipo em bitmap para salvar no SQLite 
			Bitmap resized = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo250), 250, 250, false); 
    		ByteArrayOutputStream byteArrayObj = new ByteArrayOutputStream();  
    		resized.compress(Bitmap.CompressFormat.PNG, 100, byteArrayObj);  
    		byte[] thumb = byteArrayObj.toByteArray(); 
    		//Grava no SQLite
    		ContentValues newValues = new ContentValues();  
    	    newValues.put("_id", 1);
    	    newValues.put("vigente", "S");
    	    newValues.put("image", thumb);
    	    database.insert("logotipos", null, newValues);
		}    
		c_log.close();
		database.close();     
		dbHelper.close();

		/**
		 * Botao novo assunto
		 */
		Button btnNovo = (Button) findViewById(R.id.Button1);
		btnNovo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		       	MeasureUtil.vibrate(ListaAssunto.this);
		        Intent it = new Intent(ListaAssunto.this, NovoAssunto.class);
		        startActivity(it);		
			}
		});
		/**
		 * Botao menu configurações
		 */
		Button btnMenu = (Button) findViewById(R.id.Button3);
		btnMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		       	MeasureUtil.vibrate(ListaAssunto.this);
		        Intent it = new Intent(ListaAssunto.this, Menu.class);
		        startActivity(it);		
			}
		});
		
		/**
		 * Botao pagina seguinte
		 */
		Button btnPageNext = (Button) findViewById(R.id.btn_mais);
        btnPageNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		       	MeasureUtil.vibrate(ListaAssunto.this);
		       	// Advances only while another page exists: with 25 subjects, offset 10 moves to 20
		       	// because 20 is below 25, but offset 20 stays because 30 is not.
		       	if (offset+pageSize  < totalItens) {
		       		offset += pageSize;
		       	}				
		       	loadPedidos("");
			}
		});
        
		/**
		 * Botao pagina anterior
		 */ 
		Button btnPagePrev = (Button) findViewById(R.id.btn_menos);
        btnPagePrev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		       	MeasureUtil.vibrate(ListaAssunto.this);
				// offset never drops below zero, and both paging buttons reload the unfiltered
				// list even while a search is shown.
				if (offset >= pageSize) {
					offset -= pageSize;
				}
		       	loadPedidos("");
			}
		});
    
		/**
		 * Carga inicial da lista
		 */ 
		loadPedidos("");
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
			case 1: {
				// Indexes 0 and 1 follow the request order, camera then external storage; both
				// must be granted for the success toast.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.permissoesconcedidas),Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog.Builder alertabuilder = new AlertDialog.Builder(ListaAssunto.this);  
		        	alertabuilder.setTitle(getResources().getString(R.string.mensagem));  
		        	alertabuilder.setMessage(getResources().getString(R.string.permissao));	
		        	alertabuilder.setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
		        		@Override
		        		public void onClick(DialogInterface arg0, int arg1) {
		        		}
		        	});
		        	alertabuilder.show();
				}
			} break;
			default:
	        	break;
		}
	}  	
	
	@Override
	protected void onStart() {
		super.onStart();
		totalItens=MeasureUtil.countOrders(this);
		// Each return to this screen goes back to the first page and recounts subjects, so rows
		// added or removed elsewhere are reflected.
		offset=0;
		// This local helper and database shadow the fields of the same name.
		DatabaseHelper dbHelper = new DatabaseHelper(this);   	
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cc=database.rawQuery("select * from device where _id=1", null); 

		// Device row 1 supplies lbl1 to lbl5; when that row is missing, the labels keep their
		// earlier values.
		if (cc!=null){	
			if (cc.moveToFirst()){
				this.label1 = cc.getString(cc.getColumnIndex("lbl1"));				
				this.label2 = cc.getString(cc.getColumnIndex("lbl2"));				
				this.label3 = cc.getString(cc.getColumnIndex("lbl3"));				
				this.label4 = cc.getString(cc.getColumnIndex("lbl4"));				
				this.label5 = cc.getString(cc.getColumnIndex("lbl5"));				
			}
		}
		cc.close();
		database.close();
		dbHelper.close();
		loadPedidos("");
	}	
}

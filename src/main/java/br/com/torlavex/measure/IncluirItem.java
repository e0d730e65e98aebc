/*
 * Lets the user write a block of text for an order and stores it as a new row of the itens table.
 * onCreate copies the order id, date and title from the launching intent's extras, then wires
 * three listeners on the text box. A text watcher counts wrapped lines with countLines and locks
 * the box at maxLinhas. A key listener swallows ENTER once the laid-out text reaches that limit.
 * The save button checks for non-blank text, inserts the row and closes the activity.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class IncluirItem extends Activity {
	SQLiteDatabase database;
	DatabaseHelper dbHelper;
	EditText contentEditText;
	int pedidoId; 
	String pedidoData;
	String pedidoTitulo;
	boolean valid=true;
	/**
	 * Line limit shared by the text watcher and the ENTER key listener; both react at 24 lines or
	 * more.
	 */
	int maxLinhas = 24;
	
    /**
     * Estimates display lines at 40 characters per line. Each newline-separated line of up to 40
     * characters counts once. Longer lines are wrapped greedily by words, each word costing its
     * length plus one space. Example: three 19-letter words on one line (59 characters) give
     * running totals of 20 and 40, then 60 overflows, so the third word starts a second line and
     * the result is 2.
     */
    private int countLines(final String str){
        // String.split drops trailing empty strings, so blank lines at the end add nothing, while
        // an empty text still yields one line.
        String[] lines = str.split("\n");
        int qtLinhas= 0;
        int qtCaracteres=0;
        String texto="";
        String[] palavras;
        for( int i=0; i<lines.length; i++ ){        	
        	if (lines[i].length()>40){
        		palavras=lines[i].split(" ");
        		texto="";
        		qtCaracteres=0;
        		for (int j=0; j<palavras.length;j++){
        			qtCaracteres+= palavras[j].length()+1;
        			if (qtCaracteres<=40){
            			texto+=palavras[j]+" ";
           			}else{
           				qtLinhas++;
           				texto=palavras[j]+" ";
           				qtCaracteres=palavras[j].length()+1;
           			}
        		}
        		// The last, partly filled wrapped line is counted here, because the loop only
        		// counts a line when the next word overflows it.
        		if (texto.length()>0){
        			qtLinhas++;
        		}
        	}else{
        		qtLinhas++;
        	}
        }
        return qtLinhas;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.novo_conteudo);
        Intent intent = getIntent();
        if (intent!=null) {
    	 	Bundle params = intent.getExtras(); 
            // The launching activity must supply idped, data and titulo; they go unchanged into
            // the saved row.
            pedidoId = params.getInt("idped"); 
        	pedidoData = params.getString("data"); 
            pedidoTitulo = params.getString("titulo");
		}        
        contentEditText = (EditText) findViewById(R.id.txt_conteudo);
    	contentEditText.addTextChangedListener(new TextWatcher() {
    	    private String previousText;
    	    @Override 
    	    public void afterTextChanged(Editable s) {
    	    	String currentText = contentEditText.getText().toString();
    	    	int linhas=countLines(currentText);
    	        // Reaching the limit disables the whole box, so nothing can be edited afterwards;
    	        // the dialog's Ok button only dismisses it.
    	        if (linhas>=maxLinhas){
    	        	contentEditText.setEnabled(false);
    	        	AlertDialog.Builder alertabuilder = new AlertDialog.Builder(IncluirItem.this);
    	        	alertabuilder.setTitle(getResources().getString(R.string.atingiumaximo)+maxLinhas+getResources().getString(R.string.linhas));
    	        	alertabuilder.setMessage(getResources().getString(R.string.salvetexto)); 
    	        	alertabuilder.setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
    	        		@Override
    	        		public void onClick(DialogInterface arg0, int arg1) {
    	        		}
    	        	});
    	        	alertabuilder.show();	        		
    	        }     
    	    } 
    	    @Override 
    	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	        previousText = s.toString();
    	    } 
    	    @Override 
    	    public void onTextChanged(CharSequence s, int start, int before, int count){ 
    	    } 
    	});	
    	// Bloqueia ENTER ao atingir o limite de linhas
    	contentEditText.setOnKeyListener(new View.OnKeyListener() {
    	    @Override
    	    public boolean onKey(View v, int keyCode, KeyEvent event) {                	
     	        if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
     	        	// Returning true consumes the ENTER press; this check uses the view's own
     	        	// laid-out line count, not countLines.
     	        	return (((EditText)v).getLineCount()>=maxLinhas);
     	        }
    	        return false;
    	    }
    	});
    	Button btnSalvar = (Button) findViewById(R.id.btn_gravar_conteudo); 
    	btnSalvar.setOnClickListener(new View.OnClickListener() {  
    		@Override
    		public void onClick(View v) { 
	    		try{
	    			// Reset on each tap so an earlier blank attempt does not block a later save.
	    			valid=true;
	    			if (contentEditText.getText().toString().trim().equals("")){
	    				contentEditText.setError(getResources().getString(R.string.preenchimento));
	    				valid=false;
	    			}
	    			if (valid){
	        		    dbHelper = new DatabaseHelper(IncluirItem.this); 
	        		    database = dbHelper.getWritableDatabase();
	    				ContentValues newValues = new ContentValues();  
	    			    newValues.put("idpedido", pedidoId);
	    			    newValues.put("data", pedidoData);
	    			    newValues.put("titulo", pedidoTitulo);
	    			    newValues.put("conteudo", contentEditText.getText().toString());
	    			    newValues.put("tipo", 1);
	    			    newValues.put("sequencia", 0);
	    			    database.insert("itens", null, newValues);
	    				database.close();  
	    				dbHelper.close();	     
	    				// finish only runs after the insert; if anything in the block throws, the
	    				// catch leaves the activity open with no message.
	    				finish();
	    			}
	    		}catch (Exception e){	    			
	    		}
    		}
    	}); 

    }    
}

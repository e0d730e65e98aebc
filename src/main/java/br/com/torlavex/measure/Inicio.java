/*
 * Shows a splash layout, then after a delay prepares storage and screen settings and opens the
 * next activity. The delayed task creates the folder used for PDF files on external storage and
 * reads row 1 of the device table. When no size is stored there, it measures the teladevice
 * layout, scales it and saves it. It then starts ListaAssunto or Termos and finishes, and
 * onDestroy drops the task if the user leaves first.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Locale;

/**
 * Activity inicial
 * Acessa banco de dados para descobrir tamanho da tela de dispositivo e setar conforme necessário
 * Cria diretorio dentro da SD card para salvar arquivos PDF de listas
 */
public class Inicio extends Activity {
	SQLiteDatabase database;
	DatabaseHelper dbHelper;

    /**
     * Delay in milliseconds; running later than onCreate lets the layout be measured before its
     * width and height are read below.
     */
    private static int splashDelay = 1500;
    private final Handler splashHandler = new Handler();
	int tipoLc;
	int altura;
	int largura;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inicio);  
        MeasureUtil.language = Locale.getDefault().getLanguage();       
        
        splashHandler.postDelayed(new Runnable() {
        	@Override
        	public void run() {
        		String path=Environment.getExternalStorageDirectory().toString();
		        File dir = new File(path, MeasureUtil.folderName);
		        dir.mkdir();
				
		        dbHelper = new DatabaseHelper(Inicio.this);
				database = dbHelper.getWritableDatabase();
				Cursor c=database.rawQuery("select altura, largura, vibrar, tipolc from device where _id=1", null); 
			    if (c.getCount()>0){
		            if (c.moveToFirst()){
		            	altura=c.getInt(c.getColumnIndex("altura"));
		            	largura=c.getInt(c.getColumnIndex("largura"));
		            	MeasureUtil.vibrateMode=c.getInt(c.getColumnIndex("vibrar"));
		            	tipoLc=c.getInt(c.getColumnIndex("tipolc"));		 
		            }
			    }else{
			    	altura=0;
			    	largura=0;
			    }
				c.close();
				database.close();
				dbHelper.close();
				
				// The longer side becomes altura, then altura keeps 75% and largura 85%: a 1080 by
				// 1920 layout stores altura 1440 and largura 918.
				if (largura==0 || altura==0){
					LinearLayout l = (LinearLayout) findViewById(R.id.teladevice);
		        	if (l.getWidth()>l.getHeight()){
		           		altura=l.getWidth();
		           		largura=l.getHeight();			           		
		           	}else{
		           		largura=l.getWidth();
		           		altura=l.getHeight();
		           	}
		           	altura=altura*75/100; //75%
		           	largura=largura*85/100; //85%
		        	
					dbHelper = new DatabaseHelper(Inicio.this);
					database = dbHelper.getWritableDatabase();
				    // This is an update only, so it changes nothing if row 1 of device does not
				    // exist.
				    database.execSQL("update device set largura="+largura+", altura="+altura+" where _id=1;");			
					database.close();
					dbHelper.close(); 					
				}          	
		        // The terms come first until they are accepted (Termos stores tipolc=1).
		        Intent it = new Intent(Inicio.this, tipoLc == 1 ? ListaAssunto.class : Termos.class);    
		        startActivity(it);
		        finish();
        	}
        }, splashDelay);		
	}

    // Leaving during the splash drops the pending start.
    @Override
    protected void onDestroy() {
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

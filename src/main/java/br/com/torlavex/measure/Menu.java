/*
 * Main menu screen: it shows a banner ad and five buttons that each vibrate and then open another
 * screen. Backup and share first check MeasureUtil.isNetworkAvailable and, when there is no
 * connection, show an alert with the ativewifi message and an OK button that only closes it.
 * Restore, settings (Configuracoes) and help (Ajuda) open their screens without any check. Share
 * sends a plain-text ACTION_SEND through a chooser, and a toast covers the case where no app can
 * handle it. The ad view's pause, resume and destroy calls follow the activity lifecycle.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Menu extends Activity {
    /**
     * Set in onCreate and used again by onPause, onResume and onDestroy, so those callbacks depend
     * on onCreate having reached the findViewById call.
     */
    private AdView adView;

	
    @Override   
    protected void onCreate(Bundle savedInstanceState) {
    	

        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        
        
        
        adView = (AdView)this.findViewById(R.id.adView_menu);
        // A default request with no extra targeting; the banner is requested only once, when the
        // screen is created.
        AdRequest adRequest = new AdRequest.Builder()
        .build();

        adView.loadAd(adRequest);
    
        
        
        Button backup = (Button) findViewById(R.id.btn_backup);
        backup.setOnClickListener(new View.OnClickListener() {		  
   			public void onClick(View v) {
   				
   				MeasureUtil.vibrate(Menu.this);
   				
   				
   	            // Without a network the backup screen is never started; the user only gets the
   	            // alert.
   	            if (!MeasureUtil.isNetworkAvailable(Menu.this)) {

   	            	
   	    			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(Menu.this);
   	    			AlertDialog ad;
   	            	
   	            	dlgAlert.setTitle(Menu.this.getResources().getString(R.string.mensagem));
   	            	dlgAlert.setMessage(Menu.this.getResources().getString(R.string.ativewifi));
   	            	// The empty listener still supplies the button, and pressing it just dismisses
   	            	// the dialog.
   	            	dlgAlert.setPositiveButton("OK",
   	            			new DialogInterface.OnClickListener() {
   	            				public void onClick(DialogInterface dialog, int which) {

   	            				}
   	            			});
   	            	
   	           	ad = dlgAlert.create();  	           	
   	           	ad.show();  
   	            	
   	            }
   	            
   	            
   	            else {
   	            	
   	            	Intent intent = new Intent(Menu.this, GeraBackup.class);

   	            	startActivity(intent);   
   	            	
   	            }
   				
   			}
   		});
        
        
        
        // Restore has no network check, unlike backup, so it opens even when offline.
        Button restore = (Button) findViewById(R.id.btn_restore);
        restore.setOnClickListener(new View.OnClickListener() {		  
   			public void onClick(View v) {
   				
   				MeasureUtil.vibrate(Menu.this);
   				
   				Intent intent = new Intent(Menu.this, RestaurarBackup.class);
   				startActivity(intent);
   				
   			}
   		});
        
        
        
        Button config = (Button) findViewById(R.id.btn_config);
        config.setOnClickListener(new View.OnClickListener() {		  
   			public void onClick(View v) {
   				
   				MeasureUtil.vibrate(Menu.this);
   				
   				Intent intent = new Intent(Menu.this, Configuracoes.class);
   				startActivity(intent);
   				
   			}
   		});
        
        
        
        Button ajuda = (Button) findViewById(R.id.btn_ajuda);
        ajuda.setOnClickListener(new View.OnClickListener() {		  
   			public void onClick(View v) {
   				
   				MeasureUtil.vibrate(Menu.this);
   				
   				Intent intent = new Intent(Menu.this, Ajuda.class);
   				startActivity(intent);
   				
   			}
   		});
        
        
        
        Button share = (Button) findViewById(R.id.btn_share);
        share.setOnClickListener(new View.OnClickListener() {		  
   			public void onClick(View v) {
   				
   				MeasureUtil.vibrate(Menu.this);
   				
   				
   	            // The branches are in the opposite order from backup: the share intent is built
   	            // only when a network is available.
   	            if (MeasureUtil.isNetworkAvailable(Menu.this)) {
   	            	
   	            	// EXTRA_EMAIL expects an array; a single empty entry means no addressee is
   	            	// filled in.
   	            	String[] recipients = {""};
   	            	
   	            	Intent intent = new Intent(Intent.ACTION_SEND);
   	            	// The text/plain type decides which apps appear in the chooser.
   	            	intent.setType("text/plain");
   	            	intent.putExtra(Intent.EXTRA_EMAIL, recipients);
   	            	intent.putExtra(Intent.EXTRA_TEXT,
   	            			"https://play.google.com/store/apps/details?id=com.example.measure");
   	            	intent.putExtra(Intent.EXTRA_SUBJECT,
   	            			Menu.this.getResources().getString(R.string.assunto));
   	            	
   	            	try {
   	            		// Wrapping the intent in a chooser makes the picker appear with the given
   	            		// title every time instead of a remembered default app.
   	            		Intent chooser = Intent.createChooser(intent,
   	            				Menu.this.getResources().getString(R.string.selecioneumaaplicacao));
   	            		startActivity(chooser);
   	            	}
   	            	catch (ActivityNotFoundException e) {
   	            		Toast.makeText(Menu.this,
   	            				Menu.this.getResources().getString(R.string.semappdisponivel),
   	            				Toast.LENGTH_SHORT).show();
   	            	}
   	            	
   	            }
   	            
   	            
   	            else {
   	            	
   	    			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(Menu.this);
   	    			AlertDialog ad;
   	            	
   	            	dlgAlert.setTitle(Menu.this.getResources().getString(R.string.mensagem));
   	            	dlgAlert.setMessage(Menu.this.getResources().getString(R.string.ativewifi));
   	            	// Same alert as the backup branch; only the button label's case differs.
   	            	dlgAlert.setPositiveButton("Ok",
   	            			new DialogInterface.OnClickListener() {
   	            				public void onClick(DialogInterface dialog, int which) {

   	            				}
   	            			});
   	            	
   	           	ad = dlgAlert.create();  	           	
   	           	ad.show();  
   	            	
   	            }
   				
   			}
   		});
        
    }
    
    
    @Override
    protected void onDestroy() {
        // Releases the ad view's resources before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        // Pausing the ad along with the activity stops it from refreshing while the screen is
        // hidden.
        adView.pause();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        adView.resume();
        super.onResume();
    }
}

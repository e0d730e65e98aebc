/*
 * Shows the bundled help page in a WebView with JavaScript enabled, choosing the page by the app
 * language held in MeasureUtil.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class Ajuda extends Activity {

	WebView webView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ajuda);
       
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        
        // Only an exact "pt" picks the Portuguese page; every other value gets the English one.
        if (MeasureUtil.language.equals("pt"))
        	webView.loadUrl("file:///android_asset/ajuda_pt.html");
        else
        	webView.loadUrl("file:///android_asset/ajuda_en.html");
    }
	
}

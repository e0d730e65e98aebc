package br.com.torlavex.measure;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;

import java.io.File;

/*
 * This class has several methods to assist in providing some convenient utilities that are used 
 * frequently during the execution of the app.
 */

public class MeasureUtil {

	public static String appTag = "Measure";
	public static String defaultImageName = "im.jpg";
	public static String folderName = "Measure";
	public static String docPrefix = "Doc-";
	public static String packageName = "br.com.torlavex.measure";
    /**
     * Only the value 1 lets vibrate run; any other value keeps it silent.
     */
    public static int vibrateMode = 0;

    public static String language = "en";

	// Counts the items in a given order
	
	public static int countItems(Context contexto, int id_order) {

		int n = 0;
		DatabaseHelper dbh = new DatabaseHelper(contexto);
		SQLiteDatabase db = dbh.getWritableDatabase();
		// Each call opens and closes its own helper, so the count reflects the rows at call time.
		// An order with no items gives 0.
		Cursor rj = db.rawQuery("select _id from itens where idpedido="+id_order, null);
		n = rj.getCount();
		rj.close();
		db.close();
		dbh.close();

		return n;
	}

	// Converts a string date into a sortable date
	
	public static String toSortableDate(String avalue) {
		
		int tamanho = 0;
		String amesdia = "";
		String aanomes = "";
		String mydata = "";
		
		if (avalue != null) {
			mydata = avalue;
			tamanho = mydata.length();
			// Expects dd/mm/yyyy and reads fixed positions without checking the separators, so
			// dd/mm/yyyy becomes yyyymmdd. Any other length, including empty, gives "".
			if (tamanho == 10) {
					amesdia = mydata.substring(0, 2);
					aanomes = mydata.substring(3, 5);
					mydata = mydata.substring(6, 10) + aanomes + amesdia;
			} else { mydata = ""; }
		} else { mydata = ""; }
		return mydata;
	    	
	}
	
	// To determine whether or not the device has Internet connection available	

	public static boolean isNetworkAvailable(Context contexto) {
		ConnectivityManager connectivityManager = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection. Only Wi-Fi and mobile count, so any other
        // network type returns false.
        if (activeNetworkInfo != null) { // connected to the internet
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;		
	}
	
	// Counts the total orders stored in the local database
	
	public static int countOrders(Context contexto) {

		int n = 0;
		DatabaseHelper dbh = new DatabaseHelper(contexto);
		SQLiteDatabase db = dbh.getWritableDatabase();
		Cursor rj = db.rawQuery("select _id from pedidos",null);
		n = rj.getCount();
		rj.close();
		db.close();
		dbh.close();

		return n;
	}	
	
	// Loads the current image of a given order, or a default image from the asset collection
	// based on the first letter of the order
    
	public static Bitmap loadOrderImage(Context contexto,int id_order) {
		
		Bitmap resultado = null;
		
		// Ids of zero or below skip the database and go straight to new.png.
		if (id_order > 0) {
			DatabaseHelper dbh = new DatabaseHelper(contexto);
			SQLiteDatabase db = dbh.getWritableDatabase();
			Cursor rj = db.rawQuery("select * from pedidos "+"where _id = "+id_order,null);
			if (rj.moveToFirst()) {
				String letter = rj.getString(rj.getColumnIndex("linha1"));
				// An empty linha1 is replaced so that substring(0,1) below cannot fail. "1" is not
				// a letter, so it leads to new.png.
				if (letter.length() == 0) { letter = "1"; } 
				// Only the first image flagged vigente='S' is used. A stored image takes
				// precedence over the letter asset.
				Cursor rji = db.rawQuery("select * from imgpro where vigente='S' and idpro = "+id_order, null);
				if (rji.moveToFirst()) {
					byte[] imagem = rji.getBlob(rji.getColumnIndex("imagem"));
					// If the stored bytes cannot be decoded, the result is null and no default
					// image is used.
					if (imagem != null) { resultado = BitmapFactory.decodeByteArray(imagem,0,imagem.length); } 
					else { resultado = null; }
				} else {  			
					letter = letter.substring(0,1);
					letter = letter.toLowerCase();
					if ("abcdefghijklmnopqrstuvxwyz".indexOf(letter) >= 0) {
						// A missing or unreadable asset is swallowed and leaves the result null.
						try { resultado = BitmapFactory.decodeStream(contexto.getResources().getAssets().open(letter+".png")); } 
						catch (Exception e) {}
					} else {
						try { resultado = BitmapFactory.decodeStream(contexto.getResources().getAssets().open("new.png")); } 
						catch (Exception e) {}
					}
				}
				rji.close();
				db.close();
				dbh.close();
			} else {
				try { resultado = BitmapFactory.decodeStream(contexto.getResources().getAssets().open("new.png")); } 
				catch (Exception e) {}
			}
			rj.close();
			db.close();
			dbh.close();

			
		} else { 
			try { resultado = BitmapFactory.decodeStream(contexto.getResources().getAssets().open("new.png")); } 
			catch (Exception e) {}
		}
		return resultado;
		
	}	
    
	// Converts a date stored as String to a date that can be displayed into the UI thread
	
	public static String toDisplayDate(String aData) {

		String adia = "";
		String ames = "";
		String aano = "";
		String mydata = "";
		
		// This reverses toSortableDate, turning yyyymmdd into dd/mm/yyyy. Any other length gives
		// "", and a null aData throws.
		if (aData.length() == 8) {
			aano = aData.substring(0, 4);
			ames = aData.substring(4, 6);
			adia = aData.substring(6, 8);
			mydata = adia+"/"+ames+"/"+aano;
		}
		return mydata;
	}
	
	// Converts a date presented into the UI thread to ISO format
	
	public static String toIsoDate(String avalue) {
		
		int tamanho = 0;
		String amesdia = "";
		String aanomes = "";
		String mydata = "";
		
		if (avalue != null) {
			mydata = avalue;
			tamanho = mydata.length();
			// Reads the same fixed positions as toSortableDate, but joins them with dashes, giving
			// yyyy-mm-dd.
			if (tamanho == 10) {
					amesdia = mydata.substring(0, 2);
					aanomes = mydata.substring(3, 5);
					mydata = mydata.substring(6, 10)+"-"+aanomes+"-"+amesdia;
			} else { mydata = ""; }
		} else { mydata = ""; }
		return mydata;
		
	}	
	
	// The file that the camera and the crop write a photo to
	
	public static File captureFile() {
		return new File(Environment.getExternalStorageDirectory()+"/"+appTag+"/"+defaultImageName);
	}
	
	// Gives a short vibration when vibration is enabled
	
	public static void vibrate(Context contexto) {
		if (vibrateMode == 1) {
			Vibrator v = (Vibrator)contexto.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 30 milliseconds.
			v.vibrate(30);
		}
	}
	
}

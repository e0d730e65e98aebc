/*
 * Offers four ways to add content to an order: each button forwards the same order id, today's
 * date and a default title to a different screen, then closes this one. onCreate does all setup
 * once: it loads a banner ad, reads the stored screen size from the device table, formats today's
 * date, and takes the order id from the launching intent. The lifecycle overrides pass pause,
 * resume and destroy on to the ad view so it follows the activity's state.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MnTipos extends Activity {

    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    /**
     * Order id received under "idped" and forwarded unchanged to every next screen; it stays 0
     * when no intent arrives.
     */
    int orderId = 0;

    int screenWidth;
    int screenHeight;
    String formattedDate;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tipo);

        adView = (AdView) this.findViewById(R.id.adView_tipo);
        AdRequest conf = new AdRequest.Builder().build();
        adView.loadAd(conf);

        dbHelper = new DatabaseHelper(this);
        // Opened only long enough to read one row; the cursor, database and helper are all closed
        // right after.
        database = dbHelper.getWritableDatabase();

        String query = "select altura, largura from device where _id=1";
        Cursor c = database.rawQuery(query, null);

        // When device row 1 is missing, screenHeight and screenWidth keep their default of 0.
        if ((c != null) && (c.moveToFirst())) {
            screenHeight = c.getInt(c.getColumnIndex("altura"));
            screenWidth = c.getInt(c.getColumnIndex("largura"));
        }

        c.close();
        database.close();
        dbHelper.close();

        try {
            String format = "dd/MM/yyyy";
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            String formatted = simpleDateFormat.format(date);
            // Today's date is first formatted as day/month/year, then handed to
            // MeasureUtil.toSortableDate; if either step throws, formattedDate stays null and the
            // buttons pass null as "data".
            formattedDate = MeasureUtil.toSortableDate(formatted);
        } catch (Exception ignored) {

        }

        Intent it = getIntent();

        if (it != null) {
            Bundle params = it.getExtras();
            orderId = params.getInt("idped");
        }

        Button rascunho = (Button)findViewById(R.id.addrascunho);
        rascunho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureUtil.vibrate(MnTipos.this);
                Bundle params = new Bundle();
                params.putInt("idped", orderId);
                params.putString("data", formattedDate);
                // All four buttons send the same three extras, so any target screen receives
                // "idped", "data" and "titulo".
                params.putString("titulo", getResources().getString(R.string.digitetitulo));
                Intent i = new Intent(MnTipos.this, SelecionarModelos.class);
                i.putExtras(params);
                startActivity(i);
                // Finishing here removes this menu from the back stack, so Back from the next
                // screen does not return to it.
                finish();
            }

        });

        Button texto = (Button)findViewById(R.id.addtexto);
        texto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureUtil.vibrate(MnTipos.this);
                Bundle params = new Bundle();
                params.putInt("idped", orderId);
                params.putString("data", formattedDate);
                params.putString("titulo", getResources().getString(R.string.digitetitulo));
                Intent i = new Intent(MnTipos.this, IncluirItem.class);
                i.putExtras(params);
                startActivity(i);
                finish();
            }

        });

        Button imagem = (Button)findViewById(R.id.addimagem);
        imagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureUtil.vibrate(MnTipos.this);
                Bundle params = new Bundle();
                params.putInt("idped", orderId);
                params.putString("data", formattedDate);
                params.putString("titulo", getResources().getString(R.string.digitetitulo));
                Intent i = new Intent(MnTipos.this, Galeria.class);
                i.putExtras(params);
                startActivity(i);
                finish();
            }

        });

        Button textoPre = (Button)findViewById(R.id.addtextopre);
        textoPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureUtil.vibrate(MnTipos.this);
                Bundle params = new Bundle();
                params.putInt("idped", orderId);
                params.putString("data", formattedDate);
                params.putString("titulo", getResources().getString(R.string.digitetitulo));
                Intent i = new Intent(MnTipos.this, SelecionarModelosTexto.class);
                i.putExtras(params);
                startActivity(i);
                finish();
            }

        });
    }

    @Override
    protected void onDestroy() {
        // The ad view is released before the activity's own teardown runs.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        adView.resume();
        super.onResume();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

}

/*
 * Builds the state the tests start from, through the app's own launcher and its DatabaseHelper.
 * startAfterSplash runs the launcher, started also updates device row 1, and subjectsList opens
 * the subjects screen after that. The database helpers each open a new writable handle, run one
 * statement or query and close it, so each write is visible to the next call and to the activities
 * under test. Ids from insert are cast to int by the callers.
 */
package br.com.torlavex.measure;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** Test data and the app's own start, shared by the tests. */
final class Fixtures {

    private Fixtures() {
    }

    /** Starts the app from its launcher and returns the intent it goes on with. */
    static Intent startAfterSplash() {
        Activity inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        // The next started activity is read only after the looper has run 1500 ms of queued and
        // delayed work.
        shadowMainLooper().idleFor(Duration.ofMillis(1500));
        return shadowOf(inicio).getNextStartedActivity();
    }

    /** A first start with the terms accepted: device row 1 holds the measured screen. */
    static void started() {
        startAfterSplash();
        // Relies on startAfterSplash having created device row 1; without that row, the update
        // changes nothing.
        exec("update device set tipolc=1 where _id=1");
    }

    static ListaAssunto subjectsList() {
        started();
        return Robolectric.buildActivity(ListaAssunto.class).setup().get();
    }

    static SQLiteDatabase db() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static void exec(String sql, Object... args) {
        SQLiteDatabase db = db();
        db.execSQL(sql, args);
        db.close();
    }

    static long insert(String table, ContentValues values) {
        SQLiteDatabase db = db();
        long id = db.insert(table, null, values);
        db.close();
        return id;
    }

    static String text(String sql, String... args) {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery(sql, args);
        // Returns null when the query has no rows, or when the first column is SQL NULL.
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return s;
    }

    /** Decodes the image in the first column of the query's first row. */
    static Bitmap image(String sql, String... args) {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery(sql, args);
        // Has no row check, so an empty result or a NULL blob throws here instead of returning
        // null.
        c.moveToFirst();
        byte[] png = c.getBlob(0);
        c.close();
        db.close();
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    static int count(String sql, String... args) {
        // A null result, from no rows, makes parseInt throw NumberFormatException.
        return Integer.parseInt(text(sql, args));
    }

    static int subject(String date, String line1) {
        ContentValues v = new ContentValues();
        v.put("data", date);
        v.put("linha1", line1);
        v.put("linha2", "line 2");
        v.put("linha3", "line 3");
        v.put("linha4", "line 4");
        v.put("linha5", "line 5");
        v.put("status", "Ativo");
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert gives -1 and not an
        // exception.
        return (int) insert("pedidos", v);
    }

    static int textItem(int subject, String text, int sequence) {
        ContentValues v = new ContentValues();
        v.put("idpedido", subject);
        v.put("data", "20260110");
        // ItemsTest reads these titles back to see the order, for example sequence 5 gives "text
        // 5".
        v.put("titulo", "text " + sequence);
        v.put("conteudo", text);
        v.put("tipo", 1);
        v.put("sequencia", sequence);
        return (int) insert("itens", v);
    }

    static int imageItem(int subject, int sequence) {
        ContentValues v = new ContentValues();
        v.put("idpedido", subject);
        v.put("data", "20260110");
        v.put("titulo", "image " + sequence);
        v.put("image", png(60, 80, Color.BLUE));
        v.put("tipo", 2);
        v.put("sequencia", sequence);
        return (int) insert("itens", v);
    }

    static byte[] png(int width, int height, int colour) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the image decodes back to exactly this colour.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

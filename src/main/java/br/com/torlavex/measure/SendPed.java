/*
 * Builds, opens and emails a one-page-per-four-items PDF for a single order row chosen by the
 * "idped" intent extra. onCreate reads the order header from the pedidos table and the layout
 * settings from device row 1 into instance fields, shows the current file state, and attaches
 * three button listeners. The generate listener draws the pages on a worker thread, reading items
 * from the itens table in sequencia order, and writes the result over the order's file in external
 * storage. The open and email listeners hand that same file to other apps through a FileProvider
 * content URI. refreshFileInfo is called on the UI thread after each generation so the status text
 * follows the file on disk.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Every field below is filled by onCreate before the button listeners are attached, and the
 * generation thread, padLeft and refreshFileInfo only read them afterwards.
 */
public class SendPed extends Activity {

    /**
     * Order row id from the "idped" extra; it selects the order and its items in SQL and also
     * names the output file, so each order has exactly one PDF path, which regeneration
     * overwrites.
     */
    int pedidoId;
    Button emailButton;
    Button generateButton;
    Button openButton;

    TextView fileInfoView;
    private ProgressDialog progressDialog;

    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    /**
     * Text of the order's _id column, printed after "ID:" in the small line above each page's
     * header box.
     */
    String orderId;
    String dateText;

    /**
     * Header values from the order's linha1 to linha5 columns, drawn in regular monospace at x=220
     * on baselines 35 to 95, one beside each label.
     */
    String line1;
    String line2;
    String line3;
    String line4;
    String line5;

    /**
     * Header captions from the device row's lbl1 to lbl5 columns, right-aligned by padLeft and
     * drawn in bold at x=105.
     */
    String label1;
    String label2;
    String label3;
    String label4;
    String label5;

    /**
     * Keeps "N" when the device row is absent; otherwise replaced by the lib column.
     */
    String library = "N";

    /**
     * Formatted once in onCreate, so every page printed in this activity carries the time the
     * screen opened, not the moment the PDF was generated; stays empty if formatting throws.
     */
    String timestamp = "";
    int counter = 0;

    /**
     * Device row settings: width and height are the largura and altura columns reduced by a
     * percentage picked from quality, and they give the first target size when item images are
     * scaled.
     */
    int quality;
    int width;
    int height;

    /**
     * Banner ad from the layout; onPause, onResume and onDestroy forward to it so it follows the
     * activity lifecycle.
     */
    private AdView adView;

    // scales to fit the wanted width and height keeping the aspect ratio; returns the input when a size is not positive
    private static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        // The side that reaches its wanted size first fixes the scale. For example, a 300x400
        // source in 250x310 becomes round(0.775 * 300) = 233 wide and 310 high, and a 400x300
        // source becomes 250 wide and round(0.625 * 300) = 188 high.
        float scale = Math.min((float) wantedWidth / bitmap.getWidth(), (float) wantedHeight / bitmap.getHeight());
        return wantedHeight > 0 && wantedWidth > 0
                ? Bitmap.createScaledBitmap(bitmap, Math.round(scale * bitmap.getWidth()), Math.round(scale * bitmap.getHeight()),
                false) : bitmap;
    }

    /**
     * Splits text into lines of at most 40 characters for the item columns. Input lines of 40
     * characters or fewer are kept unchanged. Longer ones are broken at single spaces, with each
     * word counted together with one trailing space, and every broken line keeps a trailing space.
     * A word longer than 40 still goes whole onto its own line. The result always has 25 slots, the
     * lines that fit in an item's cell; wrapped lines past the 25th are left out.
     */
    private String[] wrapLines(String originalText) {

        // Filling every slot with an empty string lets callers draw all 25 entries without null
        // checks; unused slots draw nothing visible.
        String[] returnLines = new String[25];
        for (int i = 0; i < returnLines.length; i++) {
            returnLines[i] = "";
        }
        int lineno = 0;

        // String.split drops trailing empty strings, so blank lines at the end of the content take
        // no slots, while blank lines in the middle each take one.
        String[] _original = originalText.split("\n");

        for (int i = 0; i < _original.length; i++) {
            // Only lines longer than 40 characters are re-flowed; shorter ones skip to the else
            // branch and keep their exact text with no added trailing space.
            if (_original[i].length() > 40) {
                int iNext = 0;
                String acumulated = "";
                // Splitting on single spaces turns each run of extra spaces into empty words, each
                // counted as one character and kept as a single space.
                String[] textLines = _original[i].split(" ");
                for (int k = 0; k < textLines.length; k++) {
                    // iNext is the running width of the current output line, each word plus one
                    // space. Example with five 10-letter words: 11, 22, 33 fit; the fourth pushes
                    // it to 44, so the first three go out as a 33-character line and the fourth
                    // starts the next one.
                    iNext += textLines[k].length() + 1;
                    if (iNext <= 40) {
                        acumulated = acumulated + textLines[k] + " ";
                    } else {
                        // The accumulator is empty here only when the very first word is already
                        // over 40, so no blank line is emitted before it.
                        if (acumulated.length() > 0) {
                            // lineno keeps counting past the array even when the write is skipped,
                            // so overflow lines are silently dropped instead of raising an index
                            // error.
                            if (lineno < returnLines.length) returnLines[lineno] = acumulated;
                            lineno++;
                        }
                        // The word that did not fit opens the next line and iNext restarts from
                        // its own width, so a word over 40 characters stays alone until the
                        // following word overflows again.
                        acumulated = textLines[k] + " ";
                        iNext = textLines[k].length() + 1;
                    }
                }
                // Flushes the words still held after the last split word, so the tail of a long
                // line is never lost.
                if (acumulated.length() > 0) {
                    if (lineno < returnLines.length) returnLines[lineno] = acumulated;
                    lineno++;
                }

            } else {
                if (lineno < returnLines.length) returnLines[lineno] = _original[i];
                lineno++;
            }
        }

        return returnLines;
    }

    /**
     * Prepends spaces until the label is 15 characters; with a monospace typeface this makes
     * labels end in the same column. "Nome" (4 characters) gets 11 spaces, and labels of 15 or
     * more come back unchanged because cnt is zero or negative.
     */
    public String padLeft(String input) {
        int cnt = 15 - input.length();
        String output = input;
        for (int i = 0; i < cnt; i++) {
            output = " " + output;
        }

        return output;
    }

    /**
     * Shows the PDF's file name and last-modified time, or the not-generated message when the file
     * is absent; it touches a view, so the worker thread calls it through runOnUiThread.
     */
    public void refreshFileInfo() {

        String _langu = Locale.getDefault().getLanguage();

        fileInfoView = (TextView) findViewById(R.id.datafile);

        // This path expression is repeated in the generator, the open button and the email button;
        // all four must stay identical or the screen will report on, open or send a different file
        // from the one written.
        File f = new File(Environment.getExternalStorageDirectory() + "/" + MeasureUtil.folderName + "/" + MeasureUtil.docPrefix + pedidoId + ".pdf");
        if (f.exists()) {
            Date fileDate = new Date(f.lastModified());
            SimpleDateFormat datetimeFormatter;
            // Portuguese locales get day/month/year order; every other language gets
            // year-month-day, the same rule used for the order and item dates.
            if (_langu.equals("pt")) {
                datetimeFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            } else {
                datetimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }
            String dateStr = datetimeFormatter.format(fileDate);
            fileInfoView.setText(f.getName() + " " + dateStr);
        } else {
            fileInfoView.setText(getResources().getString(R.string.pdfnaogerado));
        }

    }

    /**
     * Loads the order and device rows into fields, shows the file status, and wires the three
     * buttons; everything after the intent check depends on pedidoId having been read first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_ped);

        adView = (AdView) findViewById(R.id.adView_sendped);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        String _langu = Locale.getDefault().getLanguage();

        // A failure while formatting is swallowed and leaves timestamp as the empty string, which
        // then prints blank in the page headers.
        try {
            Date date = new Date();
            SimpleDateFormat datetimeFormatter;
            if (_langu.equals("pt")) {
                datetimeFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            } else {
                datetimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }
            timestamp = datetimeFormatter.format(date);
        } catch (Exception err) {
        }

        // With no launching intent the method returns after the ad has loaded but before any
        // listener is attached, so the buttons do nothing.
        Intent intent = this.getIntent();
        if (intent != null) {
            pedidoId = intent.getExtras().getInt("idped");
        } else {
            return;
        }

        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        // Only the first matching row is read; if none matches, orderId, dateText and the header
        // lines stay null.
        Cursor cursor = database.rawQuery("select * from pedidos where _id=" + pedidoId, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                orderId = cursor.getString(cursor.getColumnIndex("_id"));
                dateText = cursor.getString(cursor.getColumnIndex("data"));
                // The data column holds the date as digits, year in the first four characters,
                // then month, then day; substring throws if the stored text has fewer than 8
                // characters.
                String y = dateText.substring(0, 4);
                String m = dateText.substring(4, 6);
                String d = dateText.substring(6, 8);
                if (_langu.equals("pt")) {
                    dateText = d + "/" + m + "/" + y;
                } else {
                    dateText = y + "-" + m + "-" + d;
                }

                line1 = cursor.getString(cursor.getColumnIndex("linha1"));
                line2 = cursor.getString(cursor.getColumnIndex("linha2"));
                line3 = cursor.getString(cursor.getColumnIndex("linha3"));
                line4 = cursor.getString(cursor.getColumnIndex("linha4"));
                line5 = cursor.getString(cursor.getColumnIndex("linha5"));
            }
        }
        // The cursor, database and helper are closed before the second query, which opens a fresh
        // helper for the device table.
        cursor.close();
        database.close();
        dbHelper.close();

        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        // Settings always come from the device row with _id 1; if it is missing, library keeps
        // "N", quality, width and height stay 0, and the labels stay null.
        cursor = database.rawQuery("select * from device where _id=1", null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                library = cursor.getString(cursor.getColumnIndex("lib"));
                quality = cursor.getInt(cursor.getColumnIndex("qualidade"));
                label1 = cursor.getString(cursor.getColumnIndex("lbl1"));
                label2 = cursor.getString(cursor.getColumnIndex("lbl2"));
                label3 = cursor.getString(cursor.getColumnIndex("lbl3"));
                label4 = cursor.getString(cursor.getColumnIndex("lbl4"));
                label5 = cursor.getString(cursor.getColumnIndex("lbl5"));
                height = cursor.getInt(cursor.getColumnIndex("altura"));
                width = cursor.getInt(cursor.getColumnIndex("largura"));
                // Quality 1 keeps 40% of each side, 2 keeps 60%, 3 keeps 95%, and any other value
                // keeps the full size. The percentage is cut by integer division first, so largura
                // 999 at quality 1 gives 999 - 599 = 400.
                if (quality == 1) {
                    width = width - (width * 60 / 100);
                    height = height - (height * 60 / 100);
                }
                if (quality == 2) {
                    width = width - (width * 40 / 100);
                    height = height - (height * 40 / 100);
                }
                if (quality == 3) {
                    width = width - (width * 5 / 100);
                    height = height - (height * 5 / 100);
                }
            }
        }
        cursor.close();
        database.close();
        dbHelper.close();

        // Runs after the id is known so the status line names the right file before any
        // generation.
        refreshFileInfo();

        generateButton = (Button) findViewById(R.id.btn_gerar);
        // Generation runs on a plain worker thread so the drawing and the file write stay off the
        // UI thread; the dialog shown first is closed in that thread's finally block.
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MeasureUtil.vibrate(SendPed.this);

                // The dialog is cancelable, so the user can close it while the worker keeps going
                // to the end.
                progressDialog = ProgressDialog.show(SendPed.this,
                        getResources().getString(R.string.gerandopdf),
                        getResources().getString(R.string.aguarde),
                        false,
                        true);


                new Thread() {
                    public void run() {
                        try {

                            // create a new document
                            PdfDocument document = new PdfDocument();

                            // create page description
                            int pageNumber = 1;
                            // One PageInfo of 593 by 840 points, close to an A4 sheet, is reused
                            // for every page this document starts.
                            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(593, 840, pageNumber).create();

                            // start a page
                            PdfDocument.Page page = document.startPage(pageInfo);

                            // Monospace type is what makes the fixed 40-character wrapping and the
                            // 15-character label padding line up on the page.
                            Typeface tf_normal = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
                            Typeface tf_bold = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
                            Typeface tf_regular = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);

                            // The page grid: a header box from y 20 to 102, a main box from 107 to
                            // 825, split at x=296 and y=465 into four item cells, top-left,
                            // top-right, bottom-left and bottom-right.
                            Canvas canvas = page.getCanvas();
                            Paint paint = new Paint();

                            //linhas verticais e horizontais
                            paint.setColor(Color.parseColor("#606060")); // Linhas
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(1);
                            paint.setTextSize(11);
                            paint.setTypeface(tf_normal);

                            //regua horizontal
                            canvas.drawRect(10, 20, 583, 102, paint);

                            //container principal
                            canvas.drawRect(10, 107, 583, 825, paint);

                            //linha vertical separacao colunas
                            canvas.drawLine(296, 107, 296, 825, paint);

                            //linha horizontal separacao colunas
                            canvas.drawLine(10, 465, 583, 465, paint);

                            // The order image is loaded once and drawn into the 73 by 72 box at
                            // the left of the header; the same bitmap is reused on later pages, so
                            // it is never recycled here.
                            Rect dstRect = new Rect(15, 25, 88, 97);
                            Bitmap b = MeasureUtil.loadOrderImage(SendPed.this, pedidoId);
                            canvas.drawBitmap(b, null, dstRect, null);

                            //escreve os nomes das linhas
                            paint.setStyle(Paint.Style.FILL);
                            paint.setStrokeWidth(1);
                            paint.setTextSize(11);
                            paint.setTypeface(tf_bold);
                            paint.setColor(Color.parseColor("#606060"));
                            // Bold labels end at the same column thanks to padLeft, just before
                            // the rules that start at x=215.
                            canvas.drawText(padLeft(label1), 105, 35, paint); // info1
                            canvas.drawText(padLeft(label2), 105, 50, paint); // info2
                            canvas.drawText(padLeft(label3), 105, 65, paint); // info3
                            canvas.drawText(padLeft(label4), 105, 80, paint); // info4
                            canvas.drawText(padLeft(label5), 105, 95, paint); // info5

                            //separadores do cabecalho
                            paint.setStrokeWidth(0.5f);
                            paint.setColor(Color.parseColor("#404040"));
                            // Each rule sits two points below the matching text baseline (35 to
                            // 95, 15 apart), giving an underlined form look.
                            canvas.drawLine(215, 37, 575, 37, paint);
                            canvas.drawLine(215, 52, 575, 52, paint);
                            canvas.drawLine(215, 67, 575, 67, paint);
                            canvas.drawLine(215, 82, 575, 82, paint);
                            canvas.drawLine(215, 97, 575, 97, paint);

                            //escreve informacoes cabecalho
                            paint.setColor(Color.parseColor("#000000"));
                            paint.setStrokeWidth(1);
                            paint.setTypeface(tf_regular);
                            canvas.drawText(line1, 220, 35, paint); // info1
                            canvas.drawText(line2, 220, 50, paint); // info2
                            canvas.drawText(line3, 220, 65, paint); // info3
                            canvas.drawText(line4, 220, 80, paint); // info4
                            canvas.drawText(line5, 220, 95, paint); // info5


                            DatabaseHelper itemsHelper = new DatabaseHelper(SendPed.this);
                            SQLiteDatabase itemsDatabase = itemsHelper.getWritableDatabase();
                            // Items are read in sequencia order, so their order in the table
                            // decides which page and which cell each item gets.
                            Cursor cursorItens = itemsDatabase.rawQuery("select _id, tipo, conteudo, image, data, titulo from itens where idpedido=" + pedidoId + " order by sequencia", null);
                            int _pags = 0;
                            int totItens = cursorItens.getCount();
                            // Page count is the item count divided by four, rounded up: 8 items
                            // give 2 pages and 9 give 2 + 1 = 3.
                            if (totItens % 4 == 0) {
                                _pags = totItens / 4;
                            } else {
                                _pags = (totItens / 4) + 1;
                            }

                            //imprime ID do pedido e data e nome do app
                            paint.setStyle(Paint.Style.FILL);
                            paint.setStrokeWidth(1);
                            paint.setTextSize(8);
                            paint.setTypeface(tf_regular);
                            paint.setColor(Color.parseColor("#000000"));
                            // The small line at y=17 sits above the header box, with the page
                            // counter at x=500 on the same baseline.
                            canvas.drawText("ID: " + orderId + " " + getResources().getString(R.string.data) + " " + timestamp + " " + getString(R.string.nomeapppdf), 10, 17, paint);
                            canvas.drawText(getResources().getString(R.string.pagina) + " 1/" + _pags, 500, 17, paint);

                            paint.setStyle(Paint.Style.FILL);
                            paint.setStrokeWidth(1);
                            paint.setTextSize(11);
                            paint.setColor(Color.parseColor("#000000"));
                            paint.setTypeface(tf_normal);
                            if (cursorItens.getCount() > 0) {
                                if (cursorItens.moveToFirst()) {
                                    // cell is the item's slot on the current page (1 to 4); _y is
                                    // the top edge for images in the upper row, and the lower row
                                    // adds 360 to it.
                                    int cell = 0;
                                    int _y = 135;
                                    do {
                                        cell++;

                                        String _tipo = cursorItens.getString(cursorItens.getColumnIndex("tipo"));

                                        // This local dateText hides the field; each item's own
                                        // date is reordered by the same locale rule as the order
                                        // date.
                                        String dateText = cursorItens.getString(cursorItens.getColumnIndex("data"));
                                        String y = dateText.substring(0, 4);
                                        String m = dateText.substring(4, 6);
                                        String d = dateText.substring(6, 8);
                                        String _langu = Locale.getDefault().getLanguage();
                                        if (_langu.equals("pt")) {
                                            dateText = d + "/" + m + "/" + y;
                                        } else {
                                            dateText = y + "-" + m + "-" + d;
                                        }
                                        String _subtitle = cursorItens.getString(cursorItens.getColumnIndex("titulo"));

                                        //a cada 4 itens, cria uma nova pagina
                                        if (cell == 5) {
                                            paint.setColor(Color.parseColor("#94FF1714")); // Text Color
                                            paint.setTypeface(tf_bold);
                                            paint.setTextSize(20);
                                            // The page must be finished before the next startPage,
                                            // since a document takes only one open page at a time.
                                            document.finishPage(page);
                                            pageNumber++;

                                            page = document.startPage(pageInfo);
                                            canvas = page.getCanvas();
                                            cell = 1;
                                            _y = 135;

                                            // A fresh Paint drops every setting left from the last
                                            // item, so the grid is drawn with the same stroke
                                            // settings as on page 1.
                                            paint = new Paint();
                                            paint.setColor(Color.parseColor("#606060")); // Linhas
                                            paint.setStyle(Paint.Style.STROKE);
                                            paint.setStrokeWidth(1);
                                            paint.setTextSize(11);
                                            paint.setTypeface(tf_normal);

                                            //regua horizontal
                                            canvas.drawRect(10, 20, 583, 102, paint);

                                            //container principal
                                            canvas.drawRect(10, 107, 583, 825, paint);

                                            //linha vertical separacao colunas
                                            canvas.drawLine(296, 107, 296, 825, paint);

                                            //linha horizontal separacao colunas
                                            canvas.drawLine(10, 465, 583, 465, paint);

                                            // Each new page repeats the full frame, order image,
                                            // labels, rules and header values of the first page so
                                            // every sheet stands on its own.
                                            canvas.drawBitmap(b, null, dstRect, null);

                                            //escreve os nomes das linhas
                                            paint.setStyle(Paint.Style.FILL);
                                            paint.setStrokeWidth(1);
                                            paint.setTextSize(11);
                                            paint.setTypeface(tf_bold);
                                            paint.setColor(Color.parseColor("#606060"));
                                            canvas.drawText(padLeft(label1), 105, 35, paint); // info1
                                            canvas.drawText(padLeft(label2), 105, 50, paint); // info2
                                            canvas.drawText(padLeft(label3), 105, 65, paint); // info3
                                            canvas.drawText(padLeft(label4), 105, 80, paint); // info4
                                            canvas.drawText(padLeft(label5), 105, 95, paint); // info5

                                            //separadores do cabecalho
                                            paint.setStrokeWidth(0.5f);
                                            paint.setColor(Color.parseColor("#404040"));
                                            canvas.drawLine(215, 37, 575, 37, paint);
                                            canvas.drawLine(215, 52, 575, 52, paint);
                                            canvas.drawLine(215, 67, 575, 67, paint);
                                            canvas.drawLine(215, 82, 575, 82, paint);
                                            canvas.drawLine(215, 97, 575, 97, paint);

                                            //escreve informacoes cabecalho
                                            paint.setColor(Color.parseColor("#000000"));
                                            paint.setStrokeWidth(1);
                                            paint.setTypeface(tf_regular);
                                            canvas.drawText(line1, 220, 35, paint); // info1
                                            canvas.drawText(line2, 220, 50, paint); // info2
                                            canvas.drawText(line3, 220, 65, paint); // info3
                                            canvas.drawText(line4, 220, 80, paint); // info4
                                            canvas.drawText(line5, 220, 95, paint); // info5

                                            //imprime ID do pedido e data e nome do app
                                            paint.setStyle(Paint.Style.FILL);
                                            paint.setStrokeWidth(1);
                                            paint.setTextSize(8);
                                            paint.setTypeface(tf_regular);
                                            paint.setColor(Color.parseColor("#000000"));
                                            canvas.drawText("ID: " + orderId + " " + getResources().getString(R.string.data) + " " + timestamp + " " + getString(R.string.nomeapppdf), 10, 17, paint);
                                            // The running pageNumber is printed here, while page 1
                                            // uses a fixed "1".
                                            canvas.drawText(getResources().getString(R.string.pagina) + " " + pageNumber + "/" + _pags, 500, 17, paint);

                                            paint.setStyle(Paint.Style.FILL);
                                            paint.setStrokeWidth(1);
                                            paint.setTextSize(11);
                                            paint.setTypeface(tf_normal);
                                        }

                                        //atencao cell tambem existe dentro do IF de cima
                                        if (cell == 1) {
                                            // Type "1" draws wrapped text and type "2" draws an
                                            // image; an item of any other type draws nothing but
                                            // still uses up its cell.
                                            if ("1".equals(_tipo)) {
                                                //TEXTO
                                                String _conteudo = cursorItens.getString(cursorItens.getColumnIndex("conteudo"));
                                                // wrapLines always returns 25 entries, with empty
                                                // strings after the last used one, so 25 draw calls
                                                // are made 13 apart, y 140 to 452, above the
                                                // separator at 465.
                                                String lines[] = wrapLines(_conteudo);
                                                int textY = 140;
                                                for (int i = 0; i < lines.length; i++) {
                                                    canvas.drawText(lines[i], 12, textY, paint);
                                                    textY = textY + 13;
                                                }
                                                //desenha o subtitulo
                                                paint.setTypeface(tf_bold);
                                                paint.setTextSize(10);
                                                // Subtitle is the item date and title in 10-point
                                                // bold on the cell's top band, then the size and
                                                // typeface go back to 11-point normal for the next
                                                // item.
                                                canvas.drawText(dateText + " " + _subtitle, 30, 120, paint);
                                                paint.setTextSize(11);
                                                paint.setTypeface(tf_normal);
                                            }
                                            if ("2".equals(_tipo)) {
                                                //IMAGEM
                                                byte[] byteImage = cursorItens.getBlob(cursorItens.getColumnIndex("image"));
                                                // The image blob is decoded into a full bitmap
                                                // before any scaling.
                                                Bitmap itemImage = BitmapFactory.decodeStream(new ByteArrayInputStream(byteImage));
                                                // The first scaling fits the image, at its own ratio,
                                                // in the quality-adjusted size from the device row.
                                                Bitmap imageBitmap = scaleBitmap(itemImage, width, height);

                                                // This copy is scaled to fit 250x310 only to
                                                // measure the box to draw into. The destination
                                                // rectangle below takes its width and height.
                                                Bitmap imageMetade = scaleBitmap(imageBitmap, 250, 310);
                                                int imageHeight = imageMetade.getHeight();
                                                int areaWidth = 296 - 15;
                                                // Centers the box in the 281-point-wide column. A
                                                // 233-wide box gives (281 - 233) / 2 = 24, so _x is
                                                // 39 and the right edge 272, left of the divider at
                                                // 296.
                                                int offsetX = (areaWidth - imageMetade.getWidth()) / 2;
                                                int bw = imageMetade.getWidth();
                                                int _x = 15 + offsetX;
                                                // Only the width and height of this copy are needed,
                                                // so it is freed before the draw.
                                                imageMetade.recycle();
                                                // The canvas scales imageBitmap into the destination
                                                // rectangle; at most 310 tall from y=135, it ends by
                                                // 445, above the separator at 465.
                                                canvas.drawBitmap(imageBitmap, null, new Rect(_x, _y, _x + bw, _y + imageHeight), null);
                                                // Recycled right after drawing, since each item
                                                // decodes a new bitmap and keeping them would pile
                                                // up memory across items.
                                                imageBitmap.recycle();
                                                //desenha o subtitulo
                                                paint.setTypeface(tf_bold);
                                                paint.setTextSize(10);
                                                canvas.drawText(dateText + " " + _subtitle, 30, 120, paint);
                                                paint.setTextSize(11);
                                                paint.setTypeface(tf_normal);
                                            }
                                        }
                                        if (cell == 2) {
                                            if ("1".equals(_tipo)) {
                                                //TEXTO
                                                String _conteudo = cursorItens.getString(cursorItens.getColumnIndex("conteudo"));
                                                String lines[] = wrapLines(_conteudo);
                                                int textY = 140;
                                                for (int i = 0; i < lines.length; i++) {
                                                    // Right-column text starts at x=298, just past the
                                                    // divider at 296, with the same 13-point spacing as
                                                    // the left column.
                                                    canvas.drawText(lines[i], 298, textY, paint);
                                                    textY = textY + 13;
                                                }
                                                //desenha o subtitulo
                                                paint.setTypeface(tf_bold);
                                                paint.setTextSize(10);
                                                canvas.drawText(dateText + " " + _subtitle, 310, 120, paint);
                                                paint.setTextSize(11);
                                                paint.setTypeface(tf_normal);
                                            }
                                            if ("2".equals(_tipo)) {
                                                //IMAGEM
                                                byte[] byteImage = cursorItens.getBlob(cursorItens.getColumnIndex("image"));
                                                Bitmap itemImage = BitmapFactory.decodeStream(new ByteArrayInputStream(byteImage));
                                                Bitmap imageBitmap = scaleBitmap(itemImage, width, height);

                                                Bitmap imageMetade = scaleBitmap(imageBitmap, 250, 310);
                                                int imageHeight = imageMetade.getHeight();
                                                int areaWidth = 296 - 15;
                                                int offsetX = (areaWidth - imageMetade.getWidth()) / 2;
                                                int bw = imageMetade.getWidth();
                                                // The same centering offset is applied from the
                                                // divider at 296, so the image is centered in the
                                                // right column.
                                                int _x = 296 + offsetX;
                                                imageMetade.recycle();
                                                canvas.drawBitmap(imageBitmap, null, new Rect(_x, _y, _x + bw, _y + imageHeight), null);
                                                imageBitmap.recycle();
                                                //desenha o subtitulo
                                                paint.setTypeface(tf_bold);
                                                paint.setTextSize(10);
                                                canvas.drawText(dateText + " " + _subtitle, 310, 120, paint);
                                                paint.setTextSize(11);
                                                paint.setTypeface(tf_normal);
                                            }
                                        }
                                        if (cell == 3) {
                                            if ("1".equals(_tipo)) {
                                                //TEXTO
                                                String _conteudo = cursorItens.getString(cursorItens.getColumnIndex("conteudo"));
                                                String lines[] = wrapLines(_conteudo);
                                                // Lower-row text runs from y 500 in 25 steps of 13,
                                                // ending at 812, inside the main box bottom at 825.
                                                int textY = 500;
                                                for (int i = 0; i < lines.length; i++) {
                                                    canvas.drawText(lines[i], 12, textY, paint);
                                                    textY = textY + 13;
                                                }
                                                //desenha o subtitulo
                                                paint.setTypeface(tf_bold);
                                                paint.setTextSize(10);
                                                canvas.drawText(dateText + " " + _subtitle, 30, 480, paint);
                                                paint.setTextSize(11);
                                                paint.setTypeface(tf_normal);
                                            }
                                            if ("2".equals(_tipo)) {
                                                //IMAGEM
                                                byte[] byteImage = cursorItens.getBlob(cursorItens.getColumnIndex("image"));
                                                Bitmap itemImage = BitmapFactory.decodeStream(new ByteArrayInputStream(byteImage));
                                                Bitmap imageBitmap = scaleBitmap(itemImage, width, height);

                                                Bitmap imageMetade = scaleBitmap(imageBitmap, 250, 310);
                                                int imageHeight = imageMetade.getHeight();
                                                int areaWidth = 296 - 15;
                                                int offsetX = (areaWidth - imageMetade.getWidth()) / 2;
                                                int bw = imageMetade.getWidth();
                                                int _x = 15 + offsetX;
                                                // Lower-row images start at 135 + 360 = 495, so a
                                                // 310-tall image ends at 805, inside the main box.
                                                int _y2 = _y + 360;
                                                imageMetade.recycle();
                                                canvas.drawBitmap(imageBitmap, null, new Rect(_x, _y2, _x + bw, _y2 + imageHeight), null);
                                                imageBitmap.recycle();
                                                //desenha o subtitulo
                                                paint.setTypeface(tf_bold);
                                                paint.setTextSize(10);
                                                canvas.drawText(dateText + " " + _subtitle, 30, 480, paint);
                                                paint.setTextSize(11);
                                                paint.setTypeface(tf_normal);
                                            }
                                        }
                                        // Cell 4 is the bottom-right slot: right-column x offsets
                                        // with lower-row y values.
                                        if (cell == 4) {
                                            if ("1".equals(_tipo)) {
                                                //TEXTO
                                                String _conteudo = cursorItens.getString(cursorItens.getColumnIndex("conteudo"));
                                                String lines[] = wrapLines(_conteudo);
                                                int textY = 500;
                                                for (int i = 0; i < lines.length; i++) {
                                                    canvas.drawText(lines[i], 298, textY, paint);
                                                    textY = textY + 13;
                                                }
                                                //desenha o subtitulo
                                                paint.setTypeface(tf_bold);
                                                paint.setTextSize(10);
                                                canvas.drawText(dateText + " " + _subtitle, 310, 480, paint);
                                                paint.setTextSize(11);
                                                paint.setTypeface(tf_normal);
                                            }
                                            if ("2".equals(_tipo)) {
                                                //IMAGEM
                                                byte[] byteImage = cursorItens.getBlob(cursorItens.getColumnIndex("image"));
                                                Bitmap itemImage = BitmapFactory.decodeStream(new ByteArrayInputStream(byteImage));
                                                Bitmap imageBitmap = scaleBitmap(itemImage, width, height);

                                                Bitmap imageMetade = scaleBitmap(imageBitmap, 250, 310);
                                                int imageHeight = imageMetade.getHeight();
                                                int areaWidth = 296 - 15;
                                                int offsetX = (areaWidth - imageMetade.getWidth()) / 2;
                                                int bw = imageMetade.getWidth();
                                                int _x = 296 + offsetX;
                                                int _y2 = _y + 360;
                                                imageMetade.recycle();
                                                canvas.drawBitmap(imageBitmap, null, new Rect(_x, _y2, _x + bw, _y2 + imageHeight), null);
                                                imageBitmap.recycle();
                                                //desenha o subtitulo
                                                paint.setTypeface(tf_bold);
                                                paint.setTextSize(10);
                                                canvas.drawText(dateText + " " + _subtitle, 310, 480, paint);
                                                paint.setTextSize(11);
                                                paint.setTypeface(tf_normal);
                                            }
                                        }

                                    } while (cursorItens.moveToNext());

                                    paint.setColor(Color.parseColor("#94FF1714")); // Text Color
                                    paint.setTypeface(tf_bold);
                                    paint.setTextSize(20);

                                    // finish the page
                                    document.finishPage(page);
                                }
                            } else {
                                // finish the page
                                document.finishPage(page);
                            }
                            // Closed before the file write so the database is released even if
                            // writing fails.
                            cursorItens.close();
                            itemsDatabase.close();
                            itemsHelper.close();

                            // write the document content
                            try {
                                String root = Environment.getExternalStorageDirectory().toString();
                                File myDir = new File(root, MeasureUtil.folderName);
                                // Creates the folder under the external storage root when absent;
                                // the result is ignored, and a failure shows up as an IOException
                                // on the stream below.
                                myDir.mkdir();

                                File file = new File(Environment.getExternalStorageDirectory() + "/" + MeasureUtil.folderName + "/" + MeasureUtil.docPrefix + pedidoId + ".pdf");
                                // Any earlier PDF for this order is removed first, so the written
                                // file holds only the new pages.
                                if (file.exists()) {
                                    file.delete();
                                }
                                FileOutputStream os = new FileOutputStream(file);
                                // An IOException from opening or writing is swallowed here, so the
                                // status refresh below still runs and shows whatever file is on
                                // disk.
                                document.writeTo(os);
                                document.close();
                                os.close();
                            } catch (IOException e) {
                            }
                            // The view update is posted to the UI thread, because this code runs
                            // on the worker thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    refreshFileInfo();
                                }
                            });
                        } catch (Throwable e) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(SendPed.this, getResources().getString(R.string.pdfnaogerado), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            // The dialog is closed whether generation succeeded or failed.
                            progressDialog.dismiss();
                        }
                    }

                }.start();
            }
        });

        // Opening needs a PDF already generated; otherwise only the not-generated toast is shown.
        openButton = (Button) findViewById(R.id.btn_abrir);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MeasureUtil.vibrate(SendPed.this);

                File fileWithinMyDir = new File(Environment.getExternalStorageDirectory() + "/" + MeasureUtil.folderName + "/" + MeasureUtil.docPrefix + pedidoId + ".pdf");
                // The URI is built before the existence check; the authority string must match a
                // FileProvider declared for this app whose paths cover this file, or this call
                // throws.
                Uri fileUri = FileProvider.getUriForFile(SendPed.this, "br.com.torlavex.measure.fileprovider", fileWithinMyDir);

                if (fileWithinMyDir.exists()) {
                    Intent target = new Intent();
                    target.setAction(Intent.ACTION_VIEW);
                    // The read grant lets the chosen viewer open the content URI, and no-history
                    // keeps the viewer off the back stack once the user leaves it.
                    target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    target.setDataAndType(fileUri, "application/pdf");

                    try {
                        // The chooser lists every app that can view PDFs; if none can be started,
                        // the toast below is shown instead.
                        Intent intent = Intent.createChooser(target, getResources().getString(R.string.selecioneumaaplicacao));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SendPed.this, getResources().getString(R.string.semappdisponivel), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SendPed.this, getResources().getString(R.string.pdfnaogerado), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Sending needs both a generated file and a network connection, checked in that order.
        emailButton = (Button) findViewById(R.id.btn_email);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MeasureUtil.vibrate(SendPed.this);

                //anexar arquivo PDF

                File fileWithinMyDir = new File(Environment.getExternalStorageDirectory() + "/" + MeasureUtil.folderName + "/" + MeasureUtil.docPrefix + pedidoId + ".pdf");
                Uri fileUri = FileProvider.getUriForFile(SendPed.this, "br.com.torlavex.measure.fileprovider", fileWithinMyDir);

                if (fileWithinMyDir.exists()) {

                    // Without a network the user gets an alert asking to turn on Wi-Fi, and no
                    // send intent is built.
                    if (MeasureUtil.isNetworkAvailable(SendPed.this)) {
                        String[] TO = {""};
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.pdfanexo));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.assunto));
                        emailIntent.setType("application/pdf");
                        // The PDF goes as the stream extra with type application/pdf, so the
                        // chooser offers apps that accept PDF attachments.
                        emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                        try {
                            Intent intent = Intent.createChooser(emailIntent, getResources().getString(R.string.selecioneumaaplicacao));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(SendPed.this, getResources().getString(R.string.semappdisponivel), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AlertDialog.Builder alertbox = new AlertDialog.Builder(SendPed.this);
                        alertbox.setTitle(getResources().getString(R.string.mensagem));
                        alertbox.setMessage(getResources().getString(R.string.ativewifi));
                        // The OK button only closes the alert.
                        alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                        alertbox.show();
                    }

                } else {
                    Toast.makeText(SendPed.this, getResources().getString(R.string.pdfnaogerado), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Releases the ad view before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses ad activity while the screen is not in the foreground.
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resumes the ad view paused in onPause.
        adView.resume();
        super.onResume();
    }

}

/*
 * Creates a new record in the pedidos table from a date and five text lines. The captions for the
 * five lines come from the device row with _id 1. The date starts as today and can be changed with
 * a date picker; both paths update dateKey, the shown text and weekDay together. The save button
 * reads the five fields, inserts one row with status "Ativo" and the current dateKey, and closes
 * the screen.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NovoAssunto extends Activity {
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    // date stored as yyyyMMdd
    String dateKey;
    String label1;
    String label2;
    String label3;
    String label4;
    String label5;
    TextView dateView;
    TextView labelView1;
    TextView labelView2;
    TextView labelView3;
    TextView labelView4;
    TextView labelView5;
    String month;
    String year;
    String day;
    boolean active = true;
    /**
     * Calendar day-of-week number, where Sunday is 1 and Saturday is 7; set for today and
     * refreshed whenever a date is picked.
     */
    int weekDay = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.novo_assunto);

        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        String query = "select * from device where _id=1";
        Cursor c = database.rawQuery(query, null);
        // Labels and their views are only set when the row exists; otherwise the captions keep
        // their layout text.
        if ((c != null) && (c.moveToFirst())) {
            label1 = c.getString(c.getColumnIndex("lbl1"));
            label2 = c.getString(c.getColumnIndex("lbl2"));
            label3 = c.getString(c.getColumnIndex("lbl3"));
            label4 = c.getString(c.getColumnIndex("lbl4"));
            label5 = c.getString(c.getColumnIndex("lbl5"));

            labelView1 = (TextView) findViewById(R.id.lbl_linha1);
            labelView1.setText(label1);
            labelView2 = (TextView) findViewById(R.id.lbl_linha2);
            labelView2.setText(label2);
            labelView3 = (TextView) findViewById(R.id.lbl_linha3);
            labelView3.setText(label3);
            labelView4 = (TextView) findViewById(R.id.lbl_linha4);
            labelView4.setText(label4);
            labelView5 = (TextView) findViewById(R.id.lbl_linha5);
            labelView5.setText(label5);
        }
        c.close();
        database.close();
        dbHelper.close();

        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        year = String.valueOf(cal.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so 1 is added: the fourth month comes back as 3 and
        // becomes "4".
        month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        weekDay = cal.get(Calendar.DAY_OF_WEEK);

        // Single digits are padded so dateKey always has eight characters; day "7" becomes "07",
        // and with month "04" the key is the year followed by "0407".
        if (day.length() == 1) {
            day = "0" + day;
        }
        if (month.length() == 1) {
            month = "0" + month;
        }
        dateKey = year + month + day;

        // Portuguese locales see day/month/year and every other language sees year-month-day; only
        // the display differs, while dateKey keeps one format.
        String idioma = Locale.getDefault().getLanguage();
        dateView = (TextView) findViewById(R.id.data);
        if (idioma.equals("pt")) {
            dateView.setText(day + "/" + month + "/" + year);
        } else {
            dateView.setText(year + "-" + month + "-" + day);
        }

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                // The picker always opens on today's date, not on the date currently chosen.
                int day = c.get(Calendar.DATE);

                DatePickerDialog dp = new DatePickerDialog(NovoAssunto.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                                                  int selectedDay) {

                                String day = String.valueOf(selectedDay);
                                // Same padding as in onCreate: selectedMonth 0 plus 1 gives "1",
                                // padded to "01"; selectedDay 9 becomes "09".
                                String month = String.valueOf((selectedMonth + 1));
                                if (day.length() == 1) {
                                    day = "0" + day;
                                }
                                if (month.length() == 1) {
                                    month = "0" + month;
                                }
                                dateKey = String.valueOf(selectedYear) + month + day;
                                String idioma = Locale.getDefault().getLanguage();
                                dateView = (TextView) findViewById(R.id.data);
                                if (idioma.equals("pt")) {
                                    dateView.setText(day + "/" + month + "/" + String.valueOf(selectedYear));
                                } else {
                                    dateView.setText(String.valueOf(selectedYear) + "-" + month + "-" + day);
                                }

                                try {
                                    String format = "dd/MM/yyyy";
                                    SimpleDateFormat st = new SimpleDateFormat(format);
                                    // The new dateKey is turned into a day/month/year string by
                                    // MeasureUtil.toDisplayDate and parsed with the matching
                                    // pattern to find its day of week; if parsing fails, weekDay
                                    // keeps its previous value.
                                    Date dt = st.parse(MeasureUtil.toDisplayDate(dateKey));
                                    Date copy = new Date(dt.getTime());
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(copy);
                                    weekDay = cal.get(Calendar.DAY_OF_WEEK);
                                } catch (Exception ignored) {
                                }
                            }
                        }, year, month, day);
                dp.show();

            }
        });

        Button addAssunto = (Button) findViewById(R.id.btn_gravar_assunto);
        addAssunto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText linha1 = (EditText) findViewById(R.id.txt_linha1);
                EditText linha2 = (EditText) findViewById(R.id.txt_linha2);
                EditText linha3 = (EditText) findViewById(R.id.txt_linha3);
                EditText linha4 = (EditText) findViewById(R.id.txt_linha4);
                EditText linha5 = (EditText) findViewById(R.id.txt_linha5);

                // A fresh helper is opened for each save because the one from onCreate was already
                // closed.
                dbHelper = new DatabaseHelper(NovoAssunto.this);
                database = dbHelper.getWritableDatabase();

                ContentValues cv = new ContentValues();
                cv.put("data", dateKey);
                // "sexo" is always stored empty from this screen.
                cv.put("sexo", "");
                cv.put("linha1", linha1.getText().toString());
                cv.put("linha2", linha2.getText().toString());
                cv.put("linha3", linha3.getText().toString());
                cv.put("linha4", linha4.getText().toString());
                cv.put("linha5", linha5.getText().toString());
                cv.put("status", "Ativo");
                database.insert("pedidos", null, cv);

                database.close();
                dbHelper.close();

                // The screen closes right after the insert, whatever its result.
                NovoAssunto.this.finish();

            }
        });


    }

}

/*
 * Shows a searchable list of type descriptions from the tipos table and returns the one the user
 * picks to the calling activity. loadTypes rebuilds the whole table on each call, with an optional
 * substring filter from the search box, and is called after every add or delete and on each start.
 * Each row wires its ok button to return its description with result code 1, and a long press on
 * its delete button to a confirm-and-delete dialog. A new type is added through a dialog with a
 * 30-character text field.
 */
package br.com.torlavex.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class SelecionaTipo extends Activity {

    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    LinearLayout rowPart;

    SearchView searchView;

    /**
     * Captures the description per row so each button returns its own text; the caller receives it
     * under "descricao" with result code 1 and this activity finishes.
     */
    View.OnClickListener createSelectListener(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.putExtra("descricao", name);
                setResult(1, it);
                finish();
            }

        };
    }

    /**
     * Builds the long-press handler for one row's delete button, keyed by that row's _id; a
     * confirmed delete reloads the full list, dropping any active filter.
     */
    View.OnLongClickListener createDeleteListener(final int typeId) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MeasureUtil.vibrate(SelecionaTipo.this);
                AlertDialog.Builder alert = new AlertDialog.Builder(SelecionaTipo.this);
                alert.setTitle(getResources().getString(R.string.confirmaexclusao));

                alert.setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dbHelper = new DatabaseHelper(SelecionaTipo.this);
                        database = dbHelper.getWritableDatabase();
                        // typeId is an int, so only digits are concatenated into the where clause.
                        // This removes the row outright rather than changing "deletado".
                        database.delete("tipos", "_id=" + typeId, null);
                        database.close();
                        dbHelper.close();
                        loadTypes("");
                    }
                });

                alert.setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                alert.show();

                return false;
            }
        };
    }

    /**
     * An empty filter lists every row whose deletado is 1; any other filter is wrapped as
     * "%filter%" and bound as a LIKE argument, so "ab" matches "tab" and "abc". Rows are sorted by
     * description either way.
     */
    public void loadTypes(String filter) {
        String query;
        String[] args = null;
        if ("".equals(filter)) {
            query = "select * from tipos where deletado=1 order by descricao";
        } else {
            query = "select * from tipos where deletado=1 and descricao like ? order by descricao";
            args = new String[]{"%" + filter + "%"};
        }

        TableLayout tl = (TableLayout) findViewById(R.id.tabela_itens);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Every existing row is removed first, so each call redraws the table from scratch.
        if (tl.getChildCount() > 0) {
            tl.removeAllViews();
        }

        // Local, because clearing the query below reloads the list inside this call.
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor c = database.rawQuery(query, args);

        // An empty result with an empty filter just leaves the table blank; with a filter, the
        // search text is cleared and a no-matches dialog is shown.
        if (c.getCount() <= 0) {
            if (!"".equals(filter)) {
                // Clearing the query fires onQueryTextChange with "", which reloads the full list
                // before the dialog appears.
                searchView.setQuery("", false);

                AlertDialog.Builder alert = new AlertDialog.Builder(SelecionaTipo.this);
                alert.setTitle(getResources().getString(R.string.nenhumaocorrencia));
                alert.setMessage(getResources().getString(R.string.digiteparte));
                alert.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
        } else {
            if (c.moveToFirst()) {
                do {
                    int id = c.getInt(c.getColumnIndex("_id"));
                    final String descricao = c.getString(c.getColumnIndex("descricao"));

                    TableRow tableRow = (TableRow) layoutInflater.inflate(R.layout.linha_seleciona_tipo, tl, false);
                    rowPart = (LinearLayout) tableRow.findViewById(R.id.linha_parte1);
                    rowPart.setBackgroundResource(R.drawable.btn_default_disabled_focused_holo_light);

                    TextView descText = (TextView) tableRow.findViewById(R.id.descricao);
                    // Descriptions are rendered as HTML, so markup inside a stored description
                    // changes how it is shown.
                    descText.setText(Html.fromHtml(descricao));

                    Button delButton = (Button) tableRow.findViewById(R.id.deletar);
                    // Delete responds only to a long press; selecting is a normal click on the
                    // separate ok button.
                    delButton.setOnLongClickListener(createDeleteListener(id));

                    Button selectButton = (Button) tableRow.findViewById(R.id.ok);
                    selectButton.setOnClickListener(createSelectListener(descricao));

                    tl.addView(tableRow);
                } while (c.moveToNext());
            }
        }
        c.close();
        database.close();
        dbHelper.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seleciona_tipo);

        // Preset result so that leaving with Back returns code 1 with an empty description rather
        // than no data.
        Intent it = new Intent();
        it.putExtra("descricao", "");
        setResult(1, it);

        searchView = (SearchView) findViewById(R.id.searchView1);
        searchView.setQueryHint(getResources().getString(R.string.localizar));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Searching runs only on submit; typing filters nothing until then, except that
                // clearing the text reloads the full list.
                if (!text.equals("")) {
                    loadTypes(text);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.equals("")) {
                    loadTypes("");
                }
                return false;
            }

        });
        // Closing the search box restores the unfiltered list.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                loadTypes("");
                return false;
            }

        });

        Button addType = (Button) findViewById(R.id.addtipo);
        addType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeasureUtil.vibrate(SelecionaTipo.this);
                final EditText input = new EditText(SelecionaTipo.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                // Descriptions entered here are limited to 30 characters.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

                AlertDialog.Builder alert = new AlertDialog.Builder(SelecionaTipo.this);
                alert.setView(input);
                alert.setTitle(getResources().getString(R.string.digiteotexto));

                alert.setPositiveButton(getResources().getString(R.string.salvar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String name = input.getText().toString();

                        ContentValues cv = new ContentValues();
                        cv.put("descricao", name);
                        // New types get deletado 1, the value loadTypes selects on, so they appear
                        // right away.
                        cv.put("deletado", 1);

                        dbHelper = new DatabaseHelper(SelecionaTipo.this);
                        database = dbHelper.getWritableDatabase();
                        database.insert("tipos", null, cv);

                        database.close();
                        dbHelper.close();

                        loadTypes("");
                    }
                });

                alert.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelling also reloads the list with no filter.
                        loadTypes("");
                    }
                });

                alert.show();
            }

        });

        loadTypes("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, so the list also refreshes when this screen becomes visible
        // again; on first launch it runs right after the call in onCreate.
        loadTypes("");
    }

}

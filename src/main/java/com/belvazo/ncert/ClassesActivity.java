/*
 * Lists the classes of one type from the standard table and opens the books screen for a chosen
 * class. onCreate takes the type, title and base path from the launching intent. Each onResume
 * runs ClassesLoader, which queries in the background and binds the cursor on the main thread. A
 * tap passes the row's count, name and _id to BookActivity, which uses the _id as its class filter
 * and the count as its row limit.
 */
package com.belvazo.ncert;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class ClassesActivity extends AppCompatActivity {

    /**
     * type filters the query. basePath is passed on unchanged, and BookActivity appends the class
     * name to it.
     */
    String type, basePath;

    private EbookDatabaseHelper dbHelper = null;
    private Cursor cursor = null;
    private ListView classList;
    private CursorAdapter classAdapter;


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // textTitle holds the count column and textAction holds the _id, following the mapping
            // in onCreate.
            String bookCount = ((TextView) view
                    .findViewById(R.id.textTitle)).getText().toString();
            String className = ((TextView) view
                    .findViewById(R.id.textName)).getText().toString();
            String classId = ((TextView) view.findViewById(R.id.textAction)).getText().toString();

            Intent intent = new Intent();
            intent.setClass(ClassesActivity.this, BookActivity.class);
            intent.putExtra("action", bookCount);
            intent.putExtra("title", className);
            intent.putExtra("thisPath", basePath);
            // The row's _id becomes BookActivity's classId, which is matched against
            // books.nc_class_id.
            intent.putExtra("nid", classId);

            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        }

    };


    /**
     * Returns the distinct rows of the given type, highest _id first, with no limit. The cursor is
     * kept in the field so onDestroy can close it.
     */
    public Cursor queryClasses() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        cursor = db.query(true, "standard",
                new String[]{"Name", "count", "icon", "_id"}, "type=?", new String[]{type},
                null, null, "_id DESC", null);
        // Touching the first row makes the rows load on the background thread.
        cursor.moveToFirst();
        db.close();
        return cursor;
    }

    private class ClassesLoader extends AsyncTask {
        protected Cursor runQuery(Object... params) {
            return queryClasses();
        }

        protected void bindCursor(Cursor cursor) {
            // Empty results are skipped, which leaves the previous list in place.
            if (cursor.getCount() > 0) {
                classAdapter.changeCursor(cursor);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runQuery(params);
        }

        @Override
        protected void onPostExecute(Object cursor) {
            bindCursor((Cursor) cursor);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide after the default back handling.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_classes);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        Intent intent = this.getIntent();
        String title = intent.getStringExtra("title");
        type = intent.getStringExtra("action");
        basePath = intent.getStringExtra("thisPath");

        getSupportActionBar().setTitle(title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        dbHelper = new EbookDatabaseHelper(this);

        classList = (ListView) findViewById(R.id.classlist);

        classList.setOnItemClickListener(itemClickListener);

        String[] from = new String[]{"Name",
                "count",
                "icon",
                "_id"};
        // Index-matched to from: Name goes to textName, count to textTitle, icon to list_image and
        // _id to textAction.
        int[] to = new int[]{R.id.textName, R.id.textTitle, R.id.list_image, R.id.textAction};
        // cursor is null until ClassesLoader delivers its first result.
        classAdapter = new SimpleCursorAdapter(this, R.layout.country_item_2, cursor, from, to, 0);

        classList.setAdapter(classAdapter);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbHelper != null) {
            dbHelper.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow reuses onBackPressed so the reverse slide plays.
            onBackPressed();
            return true;
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so the list reflects the current database.
        new ClassesLoader().execute((Object[]) null);

    }
}

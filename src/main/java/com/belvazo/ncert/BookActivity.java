/*
 * Lists the books of one class from the local ebook database and opens a chosen book's chapters.
 * onCreate reads the class id, book count, title and path from the launching intent and builds an
 * adapter with no cursor. Each onResume starts BooksLoader, which queries off the main thread and
 * hands the cursor to the adapter back on the main thread. A tap reads the row's bound text views
 * back out and forwards them, with the class id and extended path, to ChapterActivity. onDestroy
 * closes the helper and the cursor most recently stored by queryBooks.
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

public class BookActivity extends AppCompatActivity {
    /**
     * classId filters the query, bookCount becomes both its row limit and part of the title, and
     * bookPath is the incoming path with this class's title appended.
     */
    String classId, bookCount, bookPath;
    private EbookDatabaseHelper dbHelper = null;
    private Cursor cursor = null;
    private ListView bookList;
    private CursorAdapter bookAdapter;


    /**
     * Every row value it sends is read back from the clicked row's text views, which the adapter
     * fills from the columns paired in onCreate, so a column and its view id must be changed
     * together in both places.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            String bookName = ((TextView) view
                    .findViewById(R.id.textName)).getText().toString();
            String bookId = ((TextView) view
                    .findViewById(R.id.textAction)).getText().toString();

            String image = ((TextView) view
                    .findViewById(R.id.List_Extra)).getText().toString();


            // List_Extra2 is bound to nc_total_ch, so the "nid" extra carries that column's text.
            String nid = ((TextView) view
                    .findViewById(R.id.List_Extra2)).getText().toString();


            String zipSize = ((TextView) view
                    .findViewById(R.id.List_Extra3)).getText().toString();

            String bookType = ((TextView) view
                    .findViewById(R.id.List_Extra4)).getText().toString();

            String isFav = ((TextView) view
                    .findViewById(R.id.List_Extra5)).getText().toString();


            Intent intent = new Intent();
            intent.setClass(BookActivity.this, ChapterActivity.class);
            intent.putExtra("book_id", bookId);
            intent.putExtra("title", bookName);
            intent.putExtra("image", image);
            intent.putExtra("nid", nid);
            intent.putExtra("zipSize", zipSize);
            intent.putExtra("bookType", bookType);
            intent.putExtra("isFav", isFav);
            // class_id and thisPath come from this activity's own fields, not from the clicked
            // row.
            intent.putExtra("class_id", classId);

            intent.putExtra("thisPath", bookPath);

            startActivity(intent);

            // Forward slide animation; onBackPressed plays the mirrored pair.
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);


        }

    };


    /**
     * Runs on the loader's background thread. It returns the class's distinct books ordered by
     * language, then name. bookCount is passed as the LIMIT text, so an action extra of "12" caps
     * the list at 12 rows, and a missing one leaves it unlimited. The result is also kept in the
     * cursor field so onDestroy can close it.
     */
    public Cursor queryBooks() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // _id is selected though no view shows it, because CursorAdapter requires a column with
        // that name.
        cursor = db.query(true, "books", new String[]{
                        "nc_book_name",
                        "nc_lang",
                        "isFav",
                        "icon",
                        "nc_book_id",
                        "cover_image",
                        "nc_total_ch",
                        "dd_size",
                        "book_type",
                        "_id"


                },

                "nc_class_id=?",
                new String[]{this.classId}, null, null,
                "nc_lang, nc_book_name ASC", this.bookCount);

        // Moving to the first row makes the cursor read its rows now, while still on the
        // background thread.
        cursor.moveToFirst();
        db.close();
        return cursor;
    }

    /**
     * doInBackground runs the query off the main thread, and onPostExecute binds the result on the
     * main thread, where touching the adapter is allowed.
     */
    private class BooksLoader extends AsyncTask {
        protected Cursor runQuery(Object... params) {
            return queryBooks();
        }

        protected void bindCursor(Cursor cursor) {
            // An empty result is not bound, so the adapter keeps whatever cursor it already had,
            // or none on the first load.
            if (cursor.getCount() > 0) {
                // changeCursor also closes the adapter's previous cursor.
                bookAdapter.changeCursor(cursor);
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
        // Runs after super so the reverse slide replaces the default exit animation.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_book);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        Intent intent = this.getIntent();
        String title = intent.getStringExtra("title");
        // The same count string serves as the number in the title and as the query's row limit.
        bookCount = intent.getStringExtra("action");
        classId = intent.getStringExtra("nid");

        bookPath = intent.getStringExtra("thisPath");


        // For example, thisPath "A" and title "B" give "A/B". A missing thisPath gives "null/B"
        // through string concatenation.
        bookPath = bookPath + "/" + title;
        getSupportActionBar().setTitle(title + " (" + bookCount + " Books)");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        dbHelper = new EbookDatabaseHelper(this);
        bookList = (ListView) findViewById(R.id.booklist);
        bookList.setOnItemClickListener(itemClickListener);

        // from and to are matched by index: nc_book_name fills textName, isFav fills List_Extra5,
        // nc_book_id fills textAction, and so on. The click listener depends on this pairing.
        String[] from = new String[]{"nc_book_name",
                "nc_lang",
                "isFav",
                "icon",
                "nc_book_id",
                "cover_image",
                "nc_total_ch",
                "dd_size",
                "book_type"};
        int[] to = new int[]{R.id.textName,
                R.id.textTitle,
                R.id.List_Extra5,
                R.id.list_image,
                R.id.textAction,
                R.id.List_Extra,
                R.id.List_Extra2,
                R.id.List_Extra3,
                R.id.List_Extra4

        };
        // cursor is still null here, so rows appear only once BooksLoader finishes after onResume.
        bookAdapter = new SimpleCursorAdapter(this, R.layout.book_item, cursor, from, to, 0);
        bookList.setAdapter(bookAdapter);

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
        // The toolbar's up arrow goes through onBackPressed so it plays the same reverse animation
        // as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Requerying on every resume picks up database changes made while another screen was in
        // front.
        new BooksLoader().execute((Object[]) null);


    }

}

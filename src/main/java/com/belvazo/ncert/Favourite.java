/*
 * Shows the books saved in the coi_clipboard table, each joined to its books row, and opens a
 * chosen one in ChapterActivity. The window goes fullscreen without a title bar. Each onResume
 * runs FavouritesLoader, which queries in the background and always rebinds the adapter, showing a
 * notice dialog when nothing is saved. Unlike BookActivity, every extra sent on a tap, including
 * the class id and the path, is read from the clicked row, because one list mixes books of many
 * classes.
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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import me.drakeet.materialdialog.MaterialDialog;

public class Favourite extends AppCompatActivity {
    /**
     * Set from the clicked row's books_path just before ChapterActivity is launched.
     */
    String bookPath;
    private EbookDatabaseHelper dbHelper = null;
    private Cursor cursor = null;
    private ListView favouriteList;
    private CursorAdapter favouriteAdapter;


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            String bookName = ((TextView) view
                    .findViewById(R.id.textName)).getText().toString();
            String bookId = ((TextView) view
                    .findViewById(R.id.textAction)).getText().toString();

            // In this screen list_image is bound to nc_class_id, so the class id is read back from
            // that view as text.
            String classId = ((TextView) view
                    .findViewById(R.id.list_image)).getText().toString();

            String image = ((TextView) view
                    .findViewById(R.id.List_Extra)).getText().toString();


            // List_Extra2 holds nc_total_ch, which is sent as the "nid" extra.
            String nid = ((TextView) view
                    .findViewById(R.id.List_Extra2)).getText().toString();


            String zipSize = ((TextView) view
                    .findViewById(R.id.List_Extra3)).getText().toString();

            String bookType = ((TextView) view
                    .findViewById(R.id.List_Extra4)).getText().toString();

            String isFav = ((TextView) view
                    .findViewById(R.id.List_Extra5)).getText().toString();

            // Each saved row carries its own books_path, so the path is read here rather than
            // built as in BookActivity.
            bookPath = ((TextView) view
                    .findViewById(R.id.List_Extra6)).getText().toString();


            Intent intent = new Intent();
            intent.setClass(Favourite.this, ChapterActivity.class);
            intent.putExtra("book_id", bookId);
            intent.putExtra("title", bookName);
            intent.putExtra("class_id", classId);
            intent.putExtra("image", image);
            intent.putExtra("nid", nid);
            intent.putExtra("zipSize", zipSize);
            intent.putExtra("bookType", bookType);
            intent.putExtra("isFav", isFav);
            intent.putExtra("thisPath", bookPath);

            startActivity(intent);

            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);


        }

    };


    /**
     * An inner join on nc_book_id drops a saved id that has no books row, and shows an id with
     * several books rows several times. Rows are sorted by class id descending, then language and
     * name. c._id supplies the _id column that CursorAdapter needs.
     */
    public Cursor queryFavourites() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();


        this.cursor = db.rawQuery("SELECT b.nc_book_name, b.nc_lang, b.isFav, b.nc_class_id," + "  " +
                        "b.nc_book_id, b.cover_image, b.nc_total_ch, b.dd_size, b.book_type, c.books_path, c._id " +
                        "FROM coi_clipboard c " +
                        "INNER JOIN books b " +
                        "ON c.nc_book_id  =   b.nc_book_id order by " +
                        "b.nc_class_id DESC, " +
                        "b.nc_lang ASC, " +
                        "b.nc_book_name ASC"
                , null);
        // Reads the first row while still on the background thread.
        cursor.moveToFirst();
        db.close();
        return cursor;
    }

    private class FavouritesLoader extends AsyncTask {
        protected Cursor runQuery(Object... params) {
            return queryFavourites();
        }

        /**
         * Every result, empty or not, replaces the old cursor, so no removed book stays
         * listed; an empty one also builds the "No Books yet" notice. Since the loader reruns on every
         * resume, this repeats each return while the list is empty.
         */
        protected void bindCursor(Cursor cursor) {
            favouriteAdapter.changeCursor(cursor);
            if (cursor.getCount() < 1) {
                // Declared final so the button's listener can dismiss this same dialog.
                final MaterialDialog dialog = new MaterialDialog(Favourite.this);
                dialog.setTitle("No Books yet")
                        .setMessage("Your Favourite Books will appear here. To make a book as favourite:" + "\n"
                                + "Open Book \u2192 Tap on (*) Button")
                        .setPositiveButton("OKAY ", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs the join off the main thread. onPostExecute then binds the result on the main
            // thread.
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
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window changes come before setContentView, because requestWindowFeature fails once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);


        dbHelper = new EbookDatabaseHelper(this);
        favouriteList = (ListView) findViewById(R.id.favbooklist);
        favouriteList.setOnItemClickListener(itemClickListener);


        // Index-matched to to: nc_class_id goes to list_image and books_path to List_Extra6. These
        // are the two views this screen reads that BookActivity does not.
        String[] from = new String[]{"nc_book_name",
                "nc_lang",
                "isFav",
                "nc_class_id",
                "nc_book_id",
                "cover_image",
                "nc_total_ch",
                "dd_size",
                "book_type",
                "books_path",
        };
        int[] to = new int[]{R.id.textName,
                R.id.textTitle,
                R.id.List_Extra5,
                R.id.list_image,
                R.id.textAction,
                R.id.List_Extra,
                R.id.List_Extra2,
                R.id.List_Extra3,
                R.id.List_Extra4,
                R.id.List_Extra6

        };
        // Starts without a cursor, and bindCursor supplies one after each load.
        favouriteAdapter = new SimpleCursorAdapter(this, R.layout.book_item, cursor, from, to, 0);
        favouriteList.setAdapter(favouriteAdapter);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper and the cursor last stored by queryFavourites.
        if (dbHelper != null) {
            dbHelper.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed so the reverse slide plays.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume, so a book removed from the clipboard table while another screen
        // was open drops out when the user returns.
        new FavouritesLoader().execute((Object[]) null);
    }
}

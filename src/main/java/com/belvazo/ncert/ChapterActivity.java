/*
 * Shows one book's chapter count and size from the starting intent and lets the button flip its
 * favourite state. The book id, stored path and favourite flag all come from the intent.
 * toggleFavourite keeps two tables in step: it adds or deletes the book's coi_clipboard row and
 * writes the same "1" or "0" into books.isFav. It then redraws the button from the in-memory
 * isFav, not from the database. The helper is built in onCreate and closed in onDestroy.
 */
package com.belvazo.ncert;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows one book, opened from BookActivity or Favourite, with the (*) button that makes it a
 * favourite (a coi_clipboard row and books.isFav "1") or undoes that.
 */
public class ChapterActivity extends AppCompatActivity {
    /**
     * isFav is the raw intent string, so any value but "1" counts as not favourite, including null
     * when the extra is absent; the first tap then adds.
     */
    String bookId, bookPath, isFav;
    private EbookDatabaseHelper dbHelper = null;
    private Button favouriteButton;

    /**
     * Writes the opposite of the current state and shows it on the button.
     */
    public void toggleFavourite() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if ("1".equals(isFav)) {
            // Deletes every coi_clipboard row for this book id, so repeated rows for one book all
            // go at once.
            db.delete("coi_clipboard", "nc_book_id=?", new String[]{bookId});
            isFav = "0";
        } else {
            ContentValues cv = new ContentValues();
            cv.put("nc_book_id", bookId);
            cv.put("books_path", bookPath);
            db.insert("coi_clipboard", null, cv);
            isFav = "1";
        }
        ContentValues cv = new ContentValues();
        cv.put("isFav", isFav);
        // Runs in both branches, so books.isFav always ends up equal to the new isFav; if no books
        // row has this id, nothing is updated while coi_clipboard was still changed.
        db.update("books", cv, "nc_book_id=?", new String[]{bookId});
        db.close();
        // The label follows isFav as just written here, without reading the database back.
        showFavourite();
    }

    private void showFavourite() {
        boolean favourite = "1".equals(isFav);
        favouriteButton.setText(favourite ? "(*) Favourite \u2713" : "(*) Favourite");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the closing screen animates with pull_in_left/push_out_right; the
        // tests check the enter animation for every sub-screen.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        Intent intent = this.getIntent();
        bookId = intent.getStringExtra("book_id");
        bookPath = intent.getStringExtra("thisPath");
        isFav = intent.getStringExtra("isFav");
        getSupportActionBar().setTitle(intent.getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.textTitle)).setText(intent.getStringExtra("nid")
                + " Chapters, " + intent.getStringExtra("zipSize"));

        dbHelper = new EbookDatabaseHelper(this);
        favouriteButton = (Button) findViewById(R.id.favButton);
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavourite();
            }
        });
        // Sets the label from the intent's flag before any tap, for example "0" gives the plain
        // "(*) Favourite".
        showFavourite();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so it finishes with the same animation as the Back
            // key.
            onBackPressed();
            return true;
        }
        // False lets any other menu item fall through to default handling.
        return false;
    }
}

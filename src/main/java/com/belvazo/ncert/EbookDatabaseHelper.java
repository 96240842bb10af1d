/*
 * Creates the four tables the first time ebooks.db is opened at version 1. Every column the
 * screens and tests read is defined here, such as books.isFav (default '0') and
 * coi_clipboard.books_path.
 */
package com.belvazo.ncert;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the class list ("standard"), the books, the favourites (coi_clipboard)
 * and the use count ("user"). The catalogue rows are put in as data; none are created here.
 */
public class EbookDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ebooks.db";
    /**
     * Raising this runs onUpgrade, whose body is empty, so tables already on a device stay as they
     * are.
     */
    private static final int DATABASE_VERSION = 1;

    public EbookDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE standard (_id INTEGER PRIMARY KEY, Name TEXT, count TEXT, icon TEXT, type TEXT)");
        db.execSQL("CREATE TABLE books (_id INTEGER PRIMARY KEY, nc_book_id TEXT, nc_class_id INTEGER, "
                + "nc_book_name TEXT, nc_lang TEXT, isFav TEXT DEFAULT '0', icon TEXT, cover_image TEXT, "
                + "nc_total_ch TEXT, dd_size TEXT, book_type TEXT)");
        // No unique key on nc_book_id, so several rows for one book are possible.
        db.execSQL("CREATE TABLE coi_clipboard (_id INTEGER PRIMARY KEY, nc_book_id TEXT, books_path TEXT)");
        db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY, app_use_count INTEGER, "
                + "rating_status TEXT, access_granted TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

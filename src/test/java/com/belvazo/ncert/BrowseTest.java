/*
 * Robolectric tests of the browsing chain Classes, Books, Chapter and Favourites, run against the
 * app's own database. catalogue seeds standard and books rows before each test. open starts an
 * activity with string extras, rows reads the textName of each list row, and click taps a row and
 * returns the intent it started. query reads one value back for database checks. Between them the
 * tests follow which extras each screen hands to the next, how the favourite tap lands in both
 * tables, and how lists reload when a screen resumes.
 */
package com.belvazo.ncert;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * The screens open their own helpers on the same ebooks.db, so rows inserted through this
     * handle are what they read.
     */
    private SQLiteDatabase db;

    @Before
    public void catalogue() {
        // Set before any activity is built, so the AsyncTask loads finish inside setup() and the
        // lists are already filled when asserted.
        StartApp.runLoadersInline();
        db = new EbookDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Class 1 and Class 2 have type "2" and Story has "1"; with action "2" the first test
        // expects only Class 2 then Class 1.
        standard(1, "Class 1", "1", "2");
        standard(2, "Story", "1", "1");
        standard(3, "Class 2", "2", "2");
        // Three books in class 3 and one in class 1; with action "2" class 3 lists Arts then
        // Science, and with action "3" row 2 is b1, Maths.
        book("b1", 3, "Maths", "Hindi");
        book("b2", 3, "Science", "English");
        book("b3", 3, "Arts", "English");
        book("b4", 1, "Reader", "English");
    }

    private void standard(int id, String name, String count, String type) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("Name", name);
        cv.put("count", count);
        // The icon is the name's first letter, so name must be non-empty or substring throws.
        cv.put("icon", name.substring(0, 1));
        cv.put("type", type);
        db.insert("standard", null, cv);
    }

    private void book(String bookId, int classId, String name, String lang) {
        ContentValues cv = new ContentValues();
        cv.put("nc_book_id", bookId);
        cv.put("nc_class_id", classId);
        cv.put("nc_book_name", name);
        cv.put("nc_lang", lang);
        // Every book starts unmarked, which the favourite test relies on.
        cv.put("isFav", "0");
        cv.put("icon", "B");
        cv.put("cover_image", name + ".jpg");
        cv.put("nc_total_ch", "12");
        cv.put("dd_size", "4 MB");
        cv.put("book_type", "pdf");
        db.insert("books", null, cv);
    }

    /**
     * extras are key/value pairs; an odd count throws at extras[i + 1]. setup() runs create, start
     * and resume, so the screen is live on return.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Counts only the rows the ListView has laid out as children, not the adapter's full count.
     */
    private static List<String> rows(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.textName)).getText().toString());
        }
        return rows;
    }

    private static Intent click(Activity activity, int listId, int position) {
        shadowOf((ListView) activity.findViewById(listId)).performItemClick(position);
        // Pops the next started intent, or gives null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String query(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        // Null when no row matches, which is how the favourite test proves the clipboard row was
        // deleted.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    @Test
    public void classesListTheirTypeNewestFirstAndOpenBooks() {
        Activity classes = open(ClassesActivity.class, "action", "2", "title", "NCERT (1 - 12)",
                "thisPath", "/NCERT").get();
        assertEquals(Arrays.asList("Class 2", "Class 1"), rows(classes, R.id.classlist));
        Intent intent = click(classes, R.id.classlist, 0);
        assertEquals(BookActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("action"));
        // nid carries the _id of the tapped standard row, 3 for Class 2.
        assertEquals("3", intent.getStringExtra("nid"));
        assertEquals("Class 2", intent.getStringExtra("title"));
        assertEquals("/NCERT", intent.getStringExtra("thisPath"));
    }

    @Test
    public void booksAreTitledOrderedCappedAndOpenTheBook() {
        Activity books = open(BookActivity.class, "action", "2", "nid", "3", "title", "Class 2",
                "thisPath", "/NCERT").get();
        assertEquals("Class 2 (2 Books)", ((Toolbar) books.findViewById(R.id.toolbar)).getTitle());
        assertEquals(Arrays.asList("Arts", "Science"), rows(books, R.id.booklist));
        Intent intent = click(books, R.id.booklist, 1);
        assertEquals(ChapterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("b2", intent.getStringExtra("book_id"));
        assertEquals("Science", intent.getStringExtra("title"));
        assertEquals("Science.jpg", intent.getStringExtra("image"));
        // Here nid holds nc_total_ch ("12"), which ChapterActivity shows as the chapter count,
        // giving "12 Chapters, 4 MB" below.
        assertEquals("12", intent.getStringExtra("nid"));
        assertEquals("4 MB", intent.getStringExtra("zipSize"));
        assertEquals("pdf", intent.getStringExtra("bookType"));
        assertEquals("0", intent.getStringExtra("isFav"));
        assertEquals("3", intent.getStringExtra("class_id"));
        // The book's path is the incoming path plus the class title.
        assertEquals("/NCERT/Class 2", intent.getStringExtra("thisPath"));
    }

    @Test
    public void favouriteButtonAddsAndRemovesTheBook() {
        ActivityController<BookActivity> books = open(BookActivity.class, "action", "3", "nid", "3",
                "title", "Class 2", "thisPath", "/NCERT");
        Intent intent = click(books.get(), R.id.booklist, 2);
        // Paused as Android would when the chapter screen covers it, so the later resume triggers
        // a reload.
        books.pause();
        ActivityController<ChapterActivity> chapter = Robolectric.buildActivity(ChapterActivity.class, intent).setup();
        assertEquals("12 Chapters, 4 MB", ((TextView) chapter.get().findViewById(R.id.textTitle)).getText());
        TextView favourite = (TextView) chapter.get().findViewById(R.id.favButton);
        assertEquals("(*) Favourite", favourite.getText().toString());
        favourite.performClick();
        assertEquals("(*) Favourite \u2713", favourite.getText().toString());
        assertEquals("/NCERT/Class 2", query("SELECT books_path FROM coi_clipboard WHERE nc_book_id = ?", "b1"));
        assertEquals("1", query("SELECT isFav FROM books WHERE nc_book_id = ?", "b1"));
        // After the chapter screen closes, resume plus idle makes BookActivity re-read the books;
        // List_Extra5 on b1's row then shows isFav "1".
        chapter.pause().stop().destroy();
        books.resume();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) books.get().findViewById(R.id.booklist);
        assertEquals("1", ((TextView) list.getChildAt(2).findViewById(R.id.List_Extra5)).getText().toString());

        // The tap comes after onDestroy closed the helper; it still works because SQLiteOpenHelper
        // reopens the database on getWritableDatabase.
        favourite.performClick();
        assertEquals(null, query("SELECT books_path FROM coi_clipboard WHERE nc_book_id = ?", "b1"));
        assertEquals("0", query("SELECT isFav FROM books WHERE nc_book_id = ?", "b1"));
        assertEquals("(*) Favourite", favourite.getText().toString());
    }

    @Test
    public void favouritesListJoinedRowsAndOpenWithTheStoredPath() {
        // The clipboard row is written directly while b4's isFav stays "0", yet b4 is still
        // listed, so the list follows coi_clipboard, not the flag.
        ContentValues cv = new ContentValues();
        cv.put("nc_book_id", "b4");
        cv.put("books_path", "/NCERT/Class 1");
        db.insert("coi_clipboard", null, cv);
        ActivityController<Favourite> controller = open(Favourite.class);
        Activity favourites = controller.get();
        assertEquals(Arrays.asList("Reader"), rows(favourites, R.id.favbooklist));
        Intent intent = click(favourites, R.id.favbooklist, 0);
        assertEquals(ChapterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("/NCERT/Class 1", intent.getStringExtra("thisPath"));
        // class_id "1" comes from b4's nc_class_id, while thisPath is the stored books_path.
        assertEquals("1", intent.getStringExtra("class_id"));
        assertEquals("b4", intent.getStringExtra("book_id"));

        // Deleting while paused and then resuming leaves an empty list, so Favourite reloads on
        // every resume.
        controller.pause();
        db.delete("coi_clipboard", null, null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) favourites.findViewById(R.id.favbooklist)).getCount());
    }

    @Test
    public void noFavouritesShowsTheNoticeThatOkayCloses() {
        // Each test gets a fresh database, so coi_clipboard is empty here.
        open(Favourite.class);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.texts(notice.getWindow().getDecorView()).contains("No Books yet"));
        // find matches trimmed text; if the button were missing, it would return null and
        // performClick would throw.
        StartApp.find(notice.getWindow().getDecorView(), "OKAY").performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void upAndBackLeaveEachSubScreen() {
        for (Class<? extends Activity> type : Arrays.asList(ClassesActivity.class, BookActivity.class,
                Favourite.class, ChapterActivity.class)) {
            // One set of extras serves all four screens; no book_id is given, so ChapterActivity's
            // button is never tapped here.
            String[] extras = {"action", "2", "nid", "3", "title", "Class 2", "thisPath", "/NCERT", "isFav", "0"};
            Activity up = open(type, extras).get();
            // Goes through onOptionsItemSelected with the home id, the same path as the toolbar's
            // Up arrow.
            shadowOf(up).clickMenuItem(android.R.id.home);
            assertTrue(type.getSimpleName(), up.isFinishing());
            Activity back = open(type, extras).get();
            back.onBackPressed();
            assertTrue(type.getSimpleName(), back.isFinishing());
            // The enter animation is checked only on the Back path, and it must be pull_in_left
            // for each screen.
            assertEquals(R.anim.pull_in_left, shadowOf(back).getPendingTransitionEnterAnimationResourceId());
        }
    }
}

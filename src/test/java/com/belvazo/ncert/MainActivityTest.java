/*
 * Robolectric tests of the launcher screen: the menu list, ads, the storage permission flow, the
 * use-count rating prompt, options and drawer items, and the exit confirmation. start builds
 * MainActivity, and startGranted grants storage first so the permission notice stays away. dialog
 * returns the latest dialog only while it is showing, tap clicks a dialog button by its label and
 * drains the main looper, and next pops the next started intent. storeUseCount and storedUseCount
 * read and write the user row with _id 1 that the activity counts into. Link checks go through
 * started intents, and dialogs through their shown texts.
 */
package com.belvazo.ncert;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void runTasksInline() {
        // AsyncTask loads run inline, so the activity's database work is done inside setup().
        StartApp.runLoadersInline();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void startGranted() {
        // Granted before start, so MainActivity shows no storage notice and other dialogs can be
        // checked alone.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so assertNull(dialog()) means nothing is on screen;
        // dialogText and tap then throw.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String dialogText() {
        return StartApp.texts(dialog().getWindow().getDecorView()).toString();
    }

    private static void tap(String text) {
        StartApp.find(dialog().getWindow().getDecorView(), text).performClick();
        // Drains work posted by the click, such as a dismissal or the next dialog in a chain.
        idle();
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void storeUseCount(int count) {
        ContentValues cv = new ContentValues();
        cv.put("_id", 1);
        cv.put("app_use_count", count);
        SQLiteDatabase db = new EbookDatabaseHelper(app).getWritableDatabase();
        // replace inserts or overwrites row 1, so the activity reads exactly this count; the row's
        // other columns become null.
        db.replace("user", null, cv);
        db.close();
    }

    private String storedUseCount() {
        SQLiteDatabase db = new EbookDatabaseHelper(app).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT app_use_count FROM user WHERE _id = 1", null);
        // Assumes row 1 exists; the INTEGER is read back as text, for example "16".
        c.moveToFirst();
        String count = c.getString(0);
        c.close();
        db.close();
        return count;
    }

    /** Lets store links (market:) go unanswered while a browser answers web links. */
    private void noStoreApp() {
        // With checking on, starting an intent that nothing resolves throws, so the store link
        // fails and the code must fall back.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("test.browser", "test.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        // The fake browser answers ACTION_VIEW http links in the default category, so only the web
        // fallback resolves.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void launcherShowsMenuAdsAndStorageRequest() {
        assertTrue(app instanceof AnalyticsApplication);
        assertEquals(MainActivity.class.getName(), app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        start();
        ListView menu = (ListView) activity.findViewById(R.id.menulist);
        assertEquals(4, menu.getChildCount());
        assertEquals(Arrays.asList("F", "Favourites"), StartApp.texts(menu.getChildAt(0)));
        assertEquals(Arrays.asList("S", "Story Books"), StartApp.texts(menu.getChildAt(3)));
        assertEquals("Ad", StartApp.texts(activity.findViewById(R.id.adView)).get(0));
        assertFalse(activity.interstitialAd.isLoaded());
        // Not loaded right after setup but loaded after one second of looper time, so the activity
        // loads the interstitial later than setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.interstitialAd.isLoaded());
        assertTrue(dialogText().contains("Storage"));

        tap("Continue");
        // The storage request uses request code 1, which permissionResult below also sends.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(dialog());
    }

    @Test
    public void menuRowsOpenTheirScreens() {
        startGranted();
        ListView menu = (ListView) activity.findViewById(R.id.menulist);
        shadowOf(menu).performItemClick(1);
        Intent intent = next();
        assertEquals(ClassesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("action"));
        assertEquals("/NCERT", intent.getStringExtra("thisPath"));
        assertEquals("NCERT (1 - 12)", intent.getStringExtra("title"));

        shadowOf(menu).performItemClick(0);
        assertEquals(Favourite.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void fifteenthStoredUseOpensRatingAndYesLeadsToTheStore() {
        // Stored 15 becomes 16 after one start, and the rating prompt shows.
        storeUseCount(15);
        startGranted();
        assertEquals("16", storedUseCount());
        assertTrue(dialogText().contains("Are you enjoying the App?"));

        // find trims both sides, so the padded label matches the button.
        tap(" Yes ");
        assertTrue(dialogText().contains("How about a rating on the Play Store, then?"));
        tap(" Ok, Sure ");
        assertEquals("market://details?id=com.belvazo.ncert", next().getDataString());
    }

    private void resumeAgain() {
        // Each pause/resume cycle adds one to the stored use count.
        controller.pause().resume();
        idle();
    }

    @Test
    public void useCountRules() {
        startGranted();
        assertEquals("1", storedUseCount());
        assertNull(dialog());

        resumeAgain();
        assertEquals("2", storedUseCount());
        assertNull(dialog());

        // 14 becomes 15 with no prompt, then 16 shows it; together with the test above, the prompt
        // appears when the count reaches 16.
        storeUseCount(14);
        resumeAgain();
        assertNull(dialog());
        resumeAgain();
        assertTrue(dialogText().contains("Are you enjoying the App?"));
    }

    @Test
    public void ratingFallsBackToTheWebPageAndNotReallyAsksForFeedback() {
        noStoreApp();
        startGranted();
        activity.showRatingDialog();
        tap(" Yes ");
        tap(" Ok, Sure ");
        // With no store app, the same details page opens over http.
        assertEquals("http://play.google.com/store/apps/details?id=com.belvazo.ncert", next().getDataString());
        // Turned off again, so the email chooser below is recorded without needing a resolver.
        shadowOf(app).checkActivities(false);

        activity.showRatingDialog();
        tap("Not Really!");
        assertTrue(dialogText().contains("Would you mind giving us some feedback?"));
        tap(" Ok, Sure ");
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mailto intent in EXTRA_INTENT; its scheme-specific part is the
        // address.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("developer@mail.example", email.getData().getSchemeSpecificPart());
        assertNull(dialog());
    }

    @Test
    public void optionsMenuItems() {
        startGranted();
        shadowOf(activity).clickMenuItem(R.id.action_website);
        assertEquals("visit BookApps.example from PC", ShadowToast.getTextOfLatestToast());
        assertEquals("http://www.bookapps.example/?ref=ncert", next().getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_policy);
        assertEquals("http://www.bookapps.example/app/privacy-policy?ref=ncert", next().getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_rating);
        assertTrue(dialogText().contains("Are you enjoying the App?"));
    }

    private void drawerItem(int id) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is open at once; after the action, one second of
        // looper time plus computeScroll lets the close animation settle.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerItemsAndTheDrawerCloses() {
        startGranted();
        drawerItem(R.id.nav_about);
        assertTrue(dialogText().contains("eBooks App"));
        tap("WEBSITE");
        assertEquals("http://www.bookapps.example/?ref=ncert", next().getDataString());

        drawerItem(R.id.nav_review);
        assertTrue(dialogText().contains("Are you enjoying the App?"));

        drawerItem(R.id.nav_share);
        // Share arrives as a chooser whose EXTRA_INTENT is an ACTION_SEND.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        drawerItem(R.id.nav_send);
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("developer@mail.example", send.getData().getSchemeSpecificPart());

        // This item shows a prompt for another app and opens that app's store page.
        drawerItem(R.id.app_coi);
        assertTrue(dialogText().contains("Constitution"));
        tap("LET ME TRY");
        assertEquals("market://details?id=com.belvazo.coi", next().getDataString());
    }

    @Test
    public void backClosesTheDrawerThenAsksToExit() {
        startGranted();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, the first Back only closes it and raises no dialog.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(dialog());

        activity.onBackPressed();
        assertTrue(dialogText().contains("Do you want to close the app?"));
        tap("No!");
        assertNull(dialog());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The one-second idle above let the interstitial load, so Yes does not finish at once: the
        // screen is still open 1.5 s later and finishing by 2.5 s.
        tap("Yes");
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitWithoutALoadedInterstitialFinishesAtOnce() {
        startGranted();
        // Checked right after setup, so the ad is still unloaded and Yes finishes immediately.
        assertFalse(activity.interstitialAd.isLoaded());
        activity.onBackPressed();
        tap("Yes");
        assertTrue(activity.isFinishing());
    }

    private void permissionResult(int result) {
        activity.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{result});
        idle();
    }

    @Test
    public void grantedStorageReadsTheDeviceId() throws Exception {
        // Cleared through reflection because the field is static and a value left by another test
        // could otherwise pass the check.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        Field deviceId = MainActivity.class.getDeclaredField("deviceId");
        deviceId.setAccessible(true);
        deviceId.set(null, null);
        start();
        // Without the permission, start does not read the id; it is read only once the grant
        // result arrives.
        assertNull(deviceId.get(null));
        permissionResult(PackageManager.PERMISSION_GRANTED);
        assertEquals("device-7", deviceId.get(null));
    }

    @Test
    public void deniedStorageExplainsOrSendsToSettings() {
        start();
        // When the system says a rationale should be shown, a denial brings the explanation, and
        // OK asks again with a new Storage notice.
        shadowOf(app.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        permissionResult(PackageManager.PERMISSION_DENIED);
        Dialog rationale = dialog();
        assertTrue(dialogText().contains("Storage Permission required for this app to download books"));
        tap("OK");
        // assertNotSame proves the notice is a new dialog, not the rationale still showing.
        assertNotSame(rationale, dialog());
        assertTrue(dialogText().contains("Storage"));

        shadowOf(app.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        permissionResult(PackageManager.PERMISSION_DENIED);
        assertTrue(dialogText().contains("Sorry!"));
        tap("OKAY!");
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.belvazo.ncert", settings.getDataString());
        assertEquals("Turn ON permissions", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
    }
}

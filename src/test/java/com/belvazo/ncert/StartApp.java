/*
 * Shares view-walking helpers with the other tests and holds one test that boots the launcher
 * activity and prints what it shows. texts and find recurse depth-first through a view tree,
 * pre-order, so results follow layout order. The start test reads the launcher from the manifest,
 * sets it up, drains the main looper, and prints the title, each menu row and any showing dialog.
 */
package com.belvazo.ncert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the manifest's launcher activity under Robolectric, as
 * Android would, and prints what the screen shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Runs the activities' AsyncTask loaders on the calling thread, so a test sees their results. */
    static void runLoadersInline() {
        // Every AsyncTask started afterwards in the test runs its background work synchronously
        // inside execute().
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** The text of each shown TextView under root, in layout order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        // A view that is not shown adds nothing, and neither do its children.
        if (!root.isShown()) {
            return texts;
        }
        // Empty TextViews are skipped, and labels are trimmed; buttons are TextViews, so their
        // labels appear too.
        if (root instanceof TextView && ((TextView) root).length() > 0) {
            texts.add(((TextView) root).getText().toString().trim());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The view under root whose text, trimmed, is text. */
    static View find(View root, String text) {
        // Unlike texts, this does not check isShown, so a hidden view with the same text can
        // match; it returns null when nothing matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text.trim())) {
            return root;
        }
        // The instanceof test in the condition stops the loop at once for leaf views.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry, as the system would; with no launcher this
        // is null and the next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Runs work posted during startup, so loaded lists and dialogs exist before printing;
        // delayed posts, such as the interstitial load, are not run.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + activity.getTitle());
        ListView list = (ListView) activity.findViewById(R.id.menulist);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Row: " + texts(list.getChildAt(i)));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so it is printed only while showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
        }
    }
}

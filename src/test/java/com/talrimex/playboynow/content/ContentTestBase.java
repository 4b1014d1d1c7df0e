/*
 * Shared Robolectric helpers for the content tests. feed drives the launcher through to the main
 * activity and waits until the newest feed title shows, then tapRow, find and fragment locate and
 * open items by the text a reader sees. Robolectric runs the main looper only when asked, so every
 * helper that posts work ends with idle, settle or a drawing await, and its results land before
 * the caller asserts. draw, swipe and turn give the activity the frames, touch streams and
 * configuration changes a device would, and sharedText reads back what a share button started.
 */
package com.talrimex.playboynow.content;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.playboynow.AppTestBase;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.launcher.LauncherActivity;
import com.talrimex.playboynow.main.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app to its feed and opens items as a reader does, by tapping feed rows. */
public abstract class ContentTestBase extends AppTestBase {

    /** Launcher, started with the intent, to the feed; the controller can pause or turn the screen. */
    protected static ActivityController<MainActivity> feed(Intent start) {
        LauncherActivity launcher = launch(LauncherActivity.class, start);
        // The launcher starts the main activity through an intent, so the helper waits for that
        // intent and then builds the activity from it; peek leaves the intent queued for the get
        // on the next line.
        await("main activity", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        // setup runs create, start, postCreate, resume and visible, so the returned controller is
        // already resumed and its views are attached.
        ActivityController<MainActivity> main = controller(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        // The title is taken before waiting, and the feed counts as loaded only once a visible
        // TextView with exactly that title is somewhere in the window.
        String newest = latestTitle(0);
        await("feed", () -> find(main.get().getWindow().getDecorView(), newest) != null);
        return main;
    }

    /** Scrolls the shown feed list to the item row titled title and taps it. */
    protected static void tapRow(MainActivity main, String title) {
        ViewPager tabs = (ViewPager) main.findViewById(R.id.displayViewPager);
        // Only the page the tab pager currently shows is searched, because each tab page carries
        // its own list under the same id.
        ListView list = (ListView) tabs.getChildAt(tabs.getCurrentItem()).findViewById(R.id.pullToRefreshListView);
        for (int i = 0; i < list.getCount(); i++) {
            // setSelection brings row i to the top, so stepping through every position brings each
            // row on screen at some pass, and idle lets the list lay out before its children are
            // read.
            list.setSelection(i);
            idle();
            for (int r = 0; r < list.getChildCount(); r++) {
                View item = list.getChildAt(r).findViewById(R.id.container);
                // Rows that hold a relatedViewPager are skipped even when they contain the title,
                // so a match inside a related-items strip is never the one tapped.
                if (item != null && list.getChildAt(r).findViewById(R.id.relatedViewPager) == null && find(item, title) != null) {
                    item.performClick();
                    idle();
                    return;
                }
            }
        }
        // Reached when no visible row in the current tab matched at any position, including when
        // the list is empty.
        throw new AssertionError("no feed row " + title);
    }

    /** The first fragment of the type under the manager or its children, or null. */
    protected static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        // The search is depth first and tests a fragment before its children, so a matching outer
        // fragment wins over one nested inside it, and an earlier sibling's subtree is searched
        // before a later sibling.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Child managers are walked only for added fragments; a fragment that is not added
            // contributes nothing but can still match itself above.
            T inner = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The shown TextView under root whose text is text, or null. */
    protected static TextView find(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, since the method returns before it
        // recurses.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters, so styled text equal to the string matches; text that
        // only contains it does not.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // The loop condition also tests for a ViewGroup, so a plain view that did not match falls
        // through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static void idle() {
        // Runs every task that is due now on the main looper without moving its clock, so delayed
        // posts stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the screen once, as the display does each frame; a pager's scroll moves on there. */
    protected static void draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is thrown away; drawing is done only for its side effects, such as a
        // scrolling view advancing its scroller during draw.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Lets a second pass twice with the screen drawing, so a pager's scroll ends and settles. */
    protected static void settle(Activity activity) {
        // Each pass moves the looper clock by one second, running everything due in that time, and
        // then draws, so a scroll animation and the work it posts after ending both get to run;
        // the final idle runs what the last draw posted.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            draw(activity);
        }
        idle();
    }

    /** await, with the screen drawing between the checks. */
    protected static void awaitDrawn(Activity activity, String what, BooleanSupplier condition) {
        // The screen is drawn before each check, so frame-driven work advances between polls of
        // the condition.
        await(what, () -> {
            draw(activity);
            return condition.getAsBoolean();
        });
    }

    /** Drags a finger dx pixels sideways across the middle of the view. */
    protected static void swipe(View view, float dx) {
        // Every event shares t as its down time; event times step by 10 ms up to an ACTION_UP at
        // 110 ms.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of dx/10 each: for dx = -200 the finger passes x-20, x-40 and so on to
            // x-200, and it lifts at x+dx. A negative dx drags left, which moves a pager forward.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    /** Turns the screen, as the sensor would once an item allows it. */
    protected static void turn(ActivityController<MainActivity> main, int orientation) {
        // The qualifier is set before the change, so resources looked up while the change is
        // handled match the new orientation.
        RuntimeEnvironment.setQualifiers(orientation == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
        // The current configuration is copied, so orientation is the only field the activity sees
        // change.
        Configuration config = new Configuration(main.get().getResources().getConfiguration());
        config.orientation = orientation;
        main.configurationChange(config);
        idle();
    }

    /** The text the last share chooser of the activity carries. */
    protected static String sharedText(Activity activity) {
        // getNextStartedActivity consumes the intent from the shadow's queue; the share button is
        // expected to have started a chooser that wraps a SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A returning reader, signed in with a new account on an earlier run of this version. */
    protected static void signedIn() throws Exception {
        // The account is created first and then reused with the same credentials, so the app
        // starts as a returning, signed-in reader.
        createAccount("Ada", "Reader", "ada@example.com", "Secret123!");
        returningUser("ada@example.com", "Secret123!");
    }
}

package com.talrimex.playboynow.content;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.playboynow.AppTestBase;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.launcher.LauncherActivity;
import com.talrimex.playboynow.main.MainActivity;

/** Starts the app to its feed and taps feed rows, as a reader would. */
public abstract class ContentTestBase extends AppTestBase {

    protected static MainActivity openFeed() {
        LauncherActivity launcher = launch(LauncherActivity.class, new Intent());
        await("main activity", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        MainActivity main = follow(launcher, MainActivity.class);
        String newest = latestTitle(0);
        await("feed", () -> texts(main.getWindow().getDecorView()).contains(newest));
        return main;
    }

    /** Scrolls the shown feed list to the row titled title and taps it. */
    protected static void tapRow(MainActivity main, String title) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.displayViewPager);
        ListView list = (ListView) pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.pullToRefreshListView);
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = find(list, title);
            if (row != null) {
                while (row.getId() != R.id.container) {
                    row = (View) row.getParent();
                }
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no feed row " + title);
    }

    /** The shown TextView under root whose text is text, or null. */
    protected static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

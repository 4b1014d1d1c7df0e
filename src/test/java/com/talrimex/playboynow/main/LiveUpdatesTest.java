/*
 * Drives the app from its launcher to the feed, publishes entries through the stub server's Pusher
 * channel and checks where they land. They should appear at the top of ContentManager's entry
 * lists for All and for the entry's own category, and as the new-content badge on the visible feed
 * page. startMain must return before any publish, because it waits for the channel subscription.
 * page looks the pager page up by tag on every call, because choosing a category from the menu
 * puts a new pager in place.
 */
package com.talrimex.playboynow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pusher.client.Pusher;
import com.talrimex.playboynow.AppTestBase;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.launcher.LauncherActivity;
import com.talrimex.playboynow.manager.ContentManager;
import com.talrimex.playboynow.manager.Sort;

import org.junit.Test;

import java.lang.reflect.Field;

public class LiveUpdatesTest extends AppTestBase {

    /** The app from its launcher to the feed, listening on its Pusher channel. */
    static MainActivity startMain(Intent intent) throws Exception {
        LauncherActivity launcher = launch(LauncherActivity.class, intent);
        await("main activity", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        // Earlier tests' screens are never destroyed and may still be connecting; the only
        // connection left after this reset is the one this main screen opens.
        server.reset();
        MainActivity main = follow(launcher, MainActivity.class);
        // getDeclaredField only sees fields declared on the class itself, so the lookup names
        // GenericActivity, where the field is declared, rather than MainActivity; setAccessible
        // lets the field be read whatever its access.
        Field field = GenericActivity.class.getDeclaredField("pusher");
        field.setAccessible(true);
        Pusher pusher = (Pusher) field.get(main);
        // The "pbnow" channel must be subscribed before returning, or an entry published right
        // after could go out before the app is listening.
        await("pusher channel", () -> pusher.getChannel("pbnow").isSubscribed());
        return main;
    }

    /** The feed page of the tab (0 Latest) in the main pager. */
    static MainContentFragment page(MainActivity main, int tab) {
        Fragment pager = main.getSupportFragmentManager().findFragmentById(R.id.middleFragment);
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position, so
        // tab 0 is found under the pager id followed by ":0". The result is null while that page
        // has not been created.
        return (MainContentFragment) pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.displayViewPager + ":" + tab);
    }

    private static String publish(String type, String title) {
        JsonObject entry = new JsonObject();
        entry.addProperty("type", type);
        entry.addProperty("title", title);
        // The stub replies with the new entry's id, which the tests compare with the first id of
        // each category list.
        return server.publishEntry(entry).get("entryId").getAsString();
    }

    @Test
    public void publishedEntryGoesOnTopWithTheBadgeThatItsTapHides() throws Exception {
        MainActivity main = startMain(new Intent());
        MainContentFragment latest = page(main, 0);
        ListView list = latest.getPullToRefreshListView();
        String newest = latestTitle(0);
        // Seeing the newest stub title means the first load has reached the list.
        await("feed", () -> texts(list).contains(newest));
        // Videos, galleries and articles load one after another behind the feed. One that loads
        // after the publish would bring the entry first, and a known entry is not taken as new.
        ContentManager content = ContentManager.getInstance(main);
        await("every category loaded", () -> content.getContentDTO(Sort.SORT_CATEGORY_ARTICLES, Sort.SORT_TAB_LATEST) != null);
        // Moves the list off its top row before the publish, so the entry arrives while the list
        // is scrolled down; the badge checks and the return to the top below start from this
        // position.
        list.setSelection(8);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        String id = publish("video", "Lanterns Over the Bay");
        await("entry on top of All", () -> id.equals(content.getContentDTO(Sort.SORT_CATEGORY_ALL, Sort.SORT_TAB_LATEST).resultEntryIDs.get(0)));
        // A video entry is also put first in the Videos list, not only in All.
        assertEquals(id, content.getContentDTO(Sort.SORT_CATEGORY_VIDEOS, Sort.SORT_TAB_LATEST).resultEntryIDs.get(0));
        View badge = latest.getView().findViewById(R.id.newContent);
        assertEquals(View.VISIBLE, badge.getVisibility());

        badge.performClick();
        // The tap hides the badge at once, with no looper idle.
        assertEquals(View.GONE, badge.getVisibility());
        // The tap's smooth scroll is left out, as the README says: a touch stops it before any
        // frame runs, and the list is put at its top directly.
        long now = SystemClock.uptimeMillis();
        // The down and cancel events carry the same time, making a touch that starts and ends at
        // once; the cancel ends the gesture, so the list is not left inside a touch.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        list.setSelection(0);
        // Back at the top, the published title shows among the list's rows.
        await("new top row", () -> texts(list).contains("Lanterns Over the Bay"));
    }

    @Test
    public void onVideosOnlyANewVideoJoinsTheListAndShowsTheBadge() throws Exception {
        // The "section" extra opens the main screen on Videos, so the first page of the visible
        // pager is the Videos feed.
        MainActivity main = startMain(new Intent().putExtra("section", "videos"));
        ContentManager content = ContentManager.getInstance(main);
        await("every category loaded", () -> content.getContentDTO(Sort.SORT_CATEGORY_ALL, Sort.SORT_TAB_LATEST) != null && content.getContentDTO(Sort.SORT_CATEGORY_ARTICLES, Sort.SORT_TAB_LATEST) != null);
        MainContentFragment latest = page(main, 0);
        View badge = latest.getView().findViewById(R.id.newContent);

        String article = publish("article", "Notes From a Night Ferry");
        await("article on top of All", () -> article.equals(content.getContentDTO(Sort.SORT_CATEGORY_ALL, Sort.SORT_TAB_LATEST).resultEntryIDs.get(0)));
        assertEquals(article, content.getContentDTO(Sort.SORT_CATEGORY_ARTICLES, Sort.SORT_TAB_LATEST).resultEntryIDs.get(0));
        assertTrue(!content.getContentDTO(Sort.SORT_CATEGORY_VIDEOS, Sort.SORT_TAB_LATEST).resultEntryIDs.contains(article));
        // An article goes into All and Articles but not into Videos, and the Videos page shows no
        // badge for it.
        assertEquals(View.GONE, badge.getVisibility());

        String video = publish("video", "Lanterns Over the Bay");
        await("video on top of Videos", () -> video.equals(content.getContentDTO(Sort.SORT_CATEGORY_VIDEOS, Sort.SORT_TAB_LATEST).resultEntryIDs.get(0)));
        // The badge that was looked up before the publishes is now shown.
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Menu > Videos puts a new pager in the middle pane; Videos' lists are loaded, so it loads none.
        main.getMenuFragment().getView().findViewById(R.id.videosButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Looked up again because the tap replaced the pager; the earlier page belongs to the old
        // pager.
        MainContentFragment videos = page(main, 0);
        String next = publish("video", "Harbor Lights in Winter");
        await("next video on top of Videos", () -> next.equals(content.getContentDTO(Sort.SORT_CATEGORY_VIDEOS, Sort.SORT_TAB_LATEST).resultEntryIDs.get(0)));
        // The new page shows the badge for an entry published after that page appeared.
        assertEquals(View.VISIBLE, videos.getView().findViewById(R.id.newContent).getVisibility());
        await("new top row", () -> texts(videos.getPullToRefreshListView()).contains("Harbor Lights in Winter"));
    }
}

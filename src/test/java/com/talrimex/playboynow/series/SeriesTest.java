/*
 * Opens the series page in MainActivity's middle slot in three ways: the series bar on a feed row,
 * a "series" extra carrying only a path, and a "url" extra in the double-slash form. Each path is
 * judged by awaitSeriesPage, which waits for a SeriesFragment whose view shows the series title
 * and its newest entry.
 */
package com.talrimex.playboynow.series;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.talrimex.playboynow.AppTestBase;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.main.MainActivity;

import org.junit.Test;

import java.util.Arrays;

public class SeriesTest extends AppTestBase {

    private static MainActivity startMain(Intent intent) {
        return startFrom(intent, MainActivity.class);
    }

    private static MainActivity feed() {
        MainActivity main = startMain(new Intent());
        // The feed is ready once its newest entry's title, taken from latestTitle(0), appears
        // anywhere in the window.
        String newest = latestTitle(0);
        await("feed", () -> texts(main.getWindow().getDecorView()).contains(newest));
        return main;
    }

    /** Waits for the series page in the middle to show the series' header and its newest entry. */
    private static void awaitSeriesPage(MainActivity main, String title, String newest) {
        await("series page " + title, () -> {
            Fragment middle = main.getSupportFragmentManager().findFragmentById(R.id.middleFragment);
            // The view is checked for null because the fragment can be attached before its view
            // exists.
            return middle instanceof SeriesFragment && middle.getView() != null
                    && texts(middle.getView()).containsAll(Arrays.asList(title, newest));
        });
    }

    private static void awaitMenu(MainActivity main, boolean open) {
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // No frames are drawn here, so the wait steps the drawer's slide as a draw would.
        await("menu", () -> {
            drawer.computeScroll();
            // open chooses the state to wait for: true waits for the drawer at END to be open, and
            // false waits for it to be closed.
            return drawer.isDrawerOpen(GravityCompat.END) == open;
        });
    }

    @Test
    public void feedRowSeriesBarOpensTheSeriesPage() {
        MainActivity main = feed();
        View bar = withText(main.findViewById(R.id.middleFragment), "The Late Shift");
        // Climbs from the series title to the enclosing bar with id seriesBar, because that bar
        // takes the click.
        while (bar.getId() != R.id.seriesBar) {
            bar = (View) bar.getParent();
        }
        bar.performClick();
        awaitSeriesPage(main, "The Late Shift", "The Night Bakers of Harbor Street");
    }

    @Test
    public void seriesLinkWithOnlyAnIdBuildsTheHrefFromTheSeriesBase() {
        // Only "series/s3" arrives, yet the page must load that series' title and newest entry.
        MainActivity main = startMain(new Intent().putExtra("series", "series/s3"));
        awaitSeriesPage(main, "Open Road", "Coastline in a Camper");
    }

    @Test
    public void seriesLinkInTheDoubleSlashFormOpensThatSeries() {
        // The "url" extra starts with "//", and it still has to resolve to series s2.
        MainActivity main = startMain(new Intent().putExtra("url", "//series/s2"));
        awaitSeriesPage(main, "Workbench", "A Chair From One Plank");
    }
}

/*
 * Opens the search screen from the feed through the menu's search button, then types queries and
 * taps content-type filters. Each step waits until the results area shows an expected "N Results"
 * label. Result rows and popular-series rows are tapped by climbing from their text view to the
 * clickable row. The menu button must still open the drawer from the search screen.
 */
package com.talrimex.playboynow.search;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talrimex.playboynow.AppTestBase;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.series.SeriesFragment;

import org.junit.Test;

public class SearchTest extends AppTestBase {

    private MainActivity main;

    /** From the launcher to the feed, then the menu's search. */
    private void openSearch() {
        main = openFeed();
        main.getMenuFragment().getView().findViewById(R.id.searchButton).performClick();
        // The popular-series helper list filling in with "Open Road" shows the search screen is
        // ready.
        await("popular series", () -> shows(R.id.searchHelperListView, "Open Road"));
    }

    private boolean shows(int id, String text) {
        // Returns false rather than failing when the view is not yet in the hierarchy.
        return main.findViewById(id) != null && texts(main.findViewById(id)).contains(text);
    }

    /** Types, then lets the typing pause pass: the app measures it on the wall clock. */
    private void type(String text, String count) throws InterruptedException {
        ((EditText) main.findViewById(R.id.searchField)).setText(text);
        Thread.sleep(1000);
        // count is the label the results header should show, such as "1 Results". It serves as
        // both the wait's name and the expected text.
        await(count, () -> shows(R.id.searchResults, count));
    }

    private void filter(int id, String count) {
        main.findViewById(id).performClick();
        await(count, () -> shows(R.id.searchResults, count));
    }

    @Test
    public void typedSearchShowsResultsAndOpensTheItemFromItsUrl() throws Exception {
        openSearch();
        type("nurse", "1 Results");
        await("result row", () -> shows(R.id.searchResults, "What the Night Nurse Knows"));
        View row = withText(main.findViewById(R.id.searchResults), "What the Night Nurse Knows");
        // Climbs from the title's text view to the row whose id is container, because that row
        // takes the click.
        while (row.getId() != R.id.container) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The hit carries no description; the entry fetched again by its URL does.
        await("article", () -> texts(main.getWindow().getDecorView()).contains(
                "Twelve-hour shifts, quiet corridors and the small rituals that keep a ward calm."));
    }

    @Test
    public void filtersRerunTheSearchByContentType() throws Exception {
        openSearch();
        // "night" gives 3 hits: 2 videos, 0 galleries and 1 article. "All" brings the count back
        // to 3, which equals 2 + 0 + 1.
        type("night", "3 Results");
        filter(R.id.filterVideos, "2 Results");
        filter(R.id.filterGalleries, "0 Results");
        filter(R.id.filterArticles, "1 Results");
        filter(R.id.filterAll, "3 Results");
    }

    @Test
    public void popularSeriesRowOpensItsSeriesPage() {
        openSearch();
        ListView list = main.findViewById(R.id.searchHelperListView);
        View row = withText(list, "Open Road");
        // Climbs to the list's direct child, because getPositionForView needs an item view of that
        // list.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // performItemClick goes through the list's item-click listener, as a real tap on that
        // position would.
        list.performItemClick(row, list.getPositionForView(row), 0);
        await("series page", () -> shows(R.id.middleFragment, "Coastline in a Camper"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.middleFragment) instanceof SeriesFragment);
    }

    @Test
    public void menuButtonOpensTheMenu() {
        openSearch();
        main.findViewById(R.id.menuButton).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // No frames are drawn here, so the wait steps the drawer's slide as a draw would.
        await("menu open", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.END);
        });
    }
}

/*
 * Robolectric tests of the main feed, reached through the launcher into MainActivity and checked
 * against the stub server's JSON. Helpers find the pager's feed pages by their switcher tags and
 * read each list's unwrapped adapter and laid-out rows. Others compare shown titles with stub
 * results and send menu taps, pull gestures and a direct social sign-in. The tests cover category
 * menus and url extras that open a series or an item full screen. They also cover tabs, paging
 * with an ad after ten items, pull to refresh, retry after a failure, votes, sharing,
 * related-story rows and an item pinned to the top of the all feed.
 */
package com.talrimex.playboynow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrimex.playboynow.AppTestBase;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.content.article.ContentArticleFragment;
import com.talrimex.playboynow.content.gallery.ContentGalleryFragment;
import com.talrimex.playboynow.content.video.ContentVideoViewPagerFragment;
import com.talrimex.playboynow.dto.ContentDTO;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.manager.ContentManager;
import com.talrimex.playboynow.manager.ProfileManager;
import com.talrimex.playboynow.manager.SeriesManager;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.profile.ProfileActivity;
import com.talrimex.playboynow.series.SeriesFragment;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FeedTest extends AppTestBase {

    // ---------------------------------------- //
    // HELPERS
    // ---------------------------------------- //

    /** The launcher, with the given extras, up to the MainActivity it opens. */
    private static MainActivity start(Intent intent) {
        return startFrom(intent, MainActivity.class);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so clicks, fragment transactions and posted
        // layout take effect before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen on top of the middle pane. */
    private static Fragment middle(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.middleFragment);
    }

    /** The feed page of a tab (0 Latest, 1 Greatest, 2 Mine) in the main pager, also under a full-screen item. */
    private static MainContentFragment page(MainActivity main, int tab) {
        // Only the first MainPagerFragment found is searched; the tag follows
        // FragmentPagerAdapter's naming of a page from the pager id and the tab index.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainPagerFragment) {
                return (MainContentFragment) f.getChildFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.displayViewPager + ":" + tab);
            }
        }
        // Null when the activity holds no MainPagerFragment at all.
        return null;
    }

    /** True for the full-screen video, gallery or article screen. */
    private static boolean isItem(Fragment f) {
        return f instanceof ContentVideoViewPagerFragment || f instanceof ContentGalleryFragment || f instanceof ContentArticleFragment;
    }

    private static ListAdapter rows(MainContentFragment page) {
        ListView list = page.getPullToRefreshListView();
        // The cast assumes the list wraps the page's adapter in a HeaderViewListAdapter;
        // unwrapping gives positions without header rows, and null means no adapter is set yet.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Titles of the content rows laid out on the page's list, top first. */
    private static List<String> shown(MainContentFragment page) {
        List<String> out = new ArrayList<>();
        // Only rows the ListView has laid out have views, so this lists the visible titles, not
        // the whole adapter.
        for (View title : find(page.getPullToRefreshListView(), R.id.title, new ArrayList<>())) {
            out.add(((TextView) title).getText().toString());
        }
        return out;
    }

    /** True once the page's list holds the stub's first page at path (with its ad row) and shows its first titles. */
    private static boolean shows(MainContentFragment page, String path) {
        List<String> shown = shown(page);
        List<String> expected = stubTitles(path);
        // The shown titles must be a prefix of the stub's first page, and the adapter must hold
        // one ad per full ten items: a 10-item page needs 10 + 10 / 10 = 11 rows, a 25-item page
        // 25 + 2 = 27.
        return !shown.isEmpty() && shown.size() <= expected.size() && expected.subList(0, shown.size()).equals(shown)
                && rows(page).getCount() == expected.size() + expected.size() / 10;
    }

    /** The row types of the page's list: C content, A ad, R related stories, S special event. */
    private static String types(MainContentFragment page) {
        StringBuilder out = new StringBuilder();
        ListAdapter rows = rows(page);
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            // The view type number picks the letter, so type 0 gives C and type 4 gives A; a type
            // above 4 throws StringIndexOutOfBoundsException.
            out.append("CRSHA".charAt(rows.getItemViewType(i)));
        }
        return out.toString();
    }

    /** The laid-out list row at an adapter position, or null while it is off screen. */
    private static View row(MainContentFragment page, int position) {
        ListView list = page.getPullToRefreshListView();
        // The child index is the adapter position plus the header count minus the first visible
        // position: with one header, position 2 and first visible 1 give child 2. getChildAt
        // returns null for an index out of range.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static List<String> stubTitles(String path) {
        List<String> out = new ArrayList<>();
        // The titles come from the results array the stub returns for the path, in its order.
        for (JsonElement e : stubGet(path).getAsJsonArray("results")) {
            out.add(e.getAsJsonObject().get("title").getAsString());
        }
        return out;
    }

    private static JsonObject stubEntry(String title) {
        // Only the first hundred entries are searched, so a title beyond them fails the test here.
        for (JsonElement e : stubGet("/entries?limit=100").getAsJsonArray("results")) {
            if (e.getAsJsonObject().get("title").getAsString().equals(title)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no entry " + title);
    }

    private static void menu(MainActivity main, int button) {
        // The top bar's right button opens the menu; idling lays it out before the category button
        // is looked up.
        main.findViewById(R.id.topBarRightButton).performClick();
        idle();
        main.findViewById(button).performClick();
        idle();
    }

    /** A pull on the list far enough to release into a refresh; the list takes the moves once past its touch slop. */
    private static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        // The first y gives the DOWN, the last the UP and the three between are moves, ten
        // milliseconds apart; the pointer travels 790 pixels down, and the last move and the UP
        // share y 800.
        int[] ys = {10, 40, 60, 800, 800};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 100, ys[i], 0));
        }
    }

    private static List<View> find(View root, int id, List<View> out) {
        // Depth-first walk that appends, in tree order, the root and every descendant with the id.
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), id, out);
            }
        }
        return out;
    }

    /** Signs in as a new account the stub made, the way a finished sign-in stores its token. */
    private static void signIn(MainActivity main) throws Exception {
        // The test posts to the stub itself for a new social account and hands its token to
        // ProfileManager, as a finished sign-in would.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/accounts/createSocial/facebook").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"token\":\"reader-1\"}".getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        ProfileManager.getInstance(main).getProfileGet(JsonParser.parseString(body).getAsJsonObject().get("jwt").getAsString(), null);
        // The profile loads in the background, so sign-in counts as done once a ProfileDTO is
        // stored.
        await("signed in", () -> ProfileManager.getInstance(main).getProfileDTO() != null);
    }

    // ---------------------------------------- //
    // TESTS
    // ---------------------------------------- //

    @Test
    public void menuCategoriesShowTheirTypeOnly() {
        MainActivity main = start(new Intent());
        // Tab 0 starts on the all category, read from /entries; each menu choice swaps tab 0's
        // list to that category's path.
        await("all feed", () -> shows(page(main, 0), "/entries"));

        menu(main, R.id.videosButton);
        await("videos feed", () -> shows(page(main, 0), "/videos"));
        menu(main, R.id.articlesButton);
        await("articles feed", () -> shows(page(main, 0), "/articles"));
    }

    @Test
    public void urlExtraOpensSeriesOrTheItemFullScreen() {
        // A relative series path in the url extra opens SeriesFragment in the middle pane with
        // that series' entries.
        MainActivity series = start(new Intent().putExtra("url", "series/s2"));
        idle();
        assertTrue(middle(series) instanceof SeriesFragment);
        String newest = stubTitles("/series/s2").get(0);
        await("series feed", () -> texts(series.getWindow().getDecorView()).contains(newest));

        String title = stubTitles("/galleries").get(0);
        // The newest gallery's share link serves as the url; after Back it must be the first title
        // of the all feed.
        String share = stubEntry(title).getAsJsonObject("links").getAsJsonObject("share").get("href").getAsString();
        MainActivity main = start(new Intent().putExtra("url", share));
        await("gallery full screen", () -> middle(main) instanceof ContentGalleryFragment);
        main.onBackPressed();
        idle();
        assertEquals(title, shown(page(main, 0)).get(0));
    }

    @Test
    public void seriesPageWithANextPageAtItsBottomStillRefreshes() {
        // limit=2 makes the series' first page two items, so a next page still exists when the
        // list is scrolled to its bottom.
        MainActivity main = start(new Intent().putExtra("url", "series/s2?limit=2"));
        String newest = stubTitles("/series/s2").get(0);
        await("series feed", () -> middle(main) instanceof SeriesFragment && texts(middle(main).getView()).contains(newest));
        ListView list = (ListView) find(middle(main).getView(), R.id.pullToRefreshListView, new ArrayList<>()).get(0);
        list.setSelection(list.getCount() - 1);
        idle();
        list.setSelection(0);
        idle();
        // A refresh is detected by object identity: a refetch stores a new ContentDTO even if its
        // content is equal.
        ContentDTO before = SeriesManager.getInstance(main).getSeriesContent();
        pull(list);
        await("series refetched", () -> SeriesManager.getInstance(main).getSeriesContent() != before);
    }

    @Test
    public void tabsSwitchScrollToTheBottomAndMineAsksToSignInOnce() {
        MainActivity main = start(new Intent());
        main.findViewById(R.id.tabGreatest).performClick();
        await("greatest feed", () -> shows(page(main, 1), "/trending"));

        ListView list = page(main, 1).getPullToRefreshListView();
        list.setSelection(8);
        // The wait for the first visible position to pass 2 shows the list really scrolls before
        // the jump to its last row.
        await("scrolled", () -> list.getFirstVisiblePosition() > 2);
        // limit=100 returns the whole trending list, so its last title is the one the bottom must
        // show.
        List<String> all = stubTitles("/trending?limit=100");
        list.setSelection(list.getCount() - 1);
        await("bottom", () -> shown(page(main, 1)).contains(all.get(all.size() - 1)));
        // Ten content rows, the ad, then the two rows of the next page; the progress bar is gone
        // once the bottom is reached.
        assertEquals("CCCCCCCCCCACC", types(page(main, 1)));
        assertEquals(View.GONE, page(main, 1).getView().findViewById(R.id.progressBar).getVisibility());

        main.findViewById(R.id.tabMine).performClick();
        idle();
        assertTrue(texts(page(main, 2).getView()).contains("Your favorites will go here"));
        // The popup sits in the pager's child fragment manager, not in the activity's; its second
        // button closes it.
        PopupMessageFragment popup = (PopupMessageFragment) page(main, 2).getParentFragment().getChildFragmentManager().findFragmentByTag("deletePopupFragment");
        assertTrue(texts(popup.getView()).contains("Add Your Favorites"));
        popup.getSecondButton().performClick();
        idle();

        // Leaving Mine and coming back must not ask again.
        main.findViewById(R.id.tabLatest).performClick();
        main.findViewById(R.id.tabMine).performClick();
        idle();
        assertNull(page(main, 2).getParentFragment().getChildFragmentManager().findFragmentByTag("deletePopupFragment"));
    }

    @Test
    public void pullToRefreshReloadsTheTab() {
        MainActivity main = start(new Intent());
        main.findViewById(R.id.tabGreatest).performClick();
        await("greatest feed", () -> shows(page(main, 1), "/trending"));

        JsonObject entry = new JsonObject();
        entry.addProperty("type", "article");
        entry.addProperty("title", "Most Loved Story");
        entry.addProperty("votes", 500);
        entry.addProperty("description", "Told by the readers.");
        // The published entry carries 500 votes; after the pull it must be the first row of the
        // Greatest list.
        server.publishEntry(entry);
        pull(page(main, 1).getPullToRefreshListView());
        await("refreshed feed", () -> shown(page(main, 1)).get(0).equals("Most Loved Story"));
        // The refresh state must be cleared once the new data is shown.
        assertFalse(page(main, 1).getPullToRefreshListView().isRefreshing());

        // Opening the first row inserts a related-stories row right under it, so the types start
        // with CR.
        row(page(main, 1), 0).findViewById(R.id.container).performClick();
        await("related stories", () -> types(page(main, 1)).startsWith("CR"));
        main.onBackPressed();
        idle();
        page(main, 1).getPullToRefreshListView().setSelection(2);
        await("related row", () -> row(page(main, 1), 1) != null);
        // The related row sits at adapter position 1 and holds five cards in its pager.
        assertEquals(5, ((ViewPager) row(page(main, 1), 1).findViewById(R.id.relatedViewPager)).getAdapter().getCount());
    }

    @Test
    public void retryAfterAFailedLoad() {
        MainActivity main = start(new Intent());
        // Failures start after the launch, so only the loads for the galleries category and the
        // Greatest tab fail and the page offers its retry button.
        server.setFailing(true);
        menu(main, R.id.galleriesButton);
        main.findViewById(R.id.tabGreatest).performClick();
        await("retry", () -> page(main, 1).getView().findViewById(R.id.retryButton).getVisibility() == View.VISIBLE);

        server.setFailing(false);
        page(main, 1).getView().findViewById(R.id.retryButton).performClick();
        await("greatest galleries", () -> shows(page(main, 1), "/trending/galleries"));
        assertEquals(View.GONE, page(main, 1).getView().findViewById(R.id.retryButton).getVisibility());
    }

    @Test
    public void heartVotesWhenSignedInAndOpensProfileWhenNot() throws Exception {
        MainActivity main = start(new Intent());
        // All three must hold: the first all-feed row is laid out, Greatest shows trending, and
        // latest articles have been fetched into ContentManager.
        await("feeds loaded", () -> row(page(main, 0), 0) != null && shows(page(main, 1), "/trending")
                && ContentManager.getInstance(main).getContentDTO(Sort.SORT_CATEGORY_ARTICLES, Sort.SORT_TAB_LATEST) != null);
        String title = shown(page(main, 0)).get(0);
        // The stub's current vote count is the baseline the row's like count is compared with.
        int votes = stubEntry(title).get("votes").getAsInt();
        TextView count = row(page(main, 0), 0).findViewById(R.id.likeCount);

        signIn(main);
        // A signed-in tap adds one vote on the stub and on the row and puts the entry in Mine; a
        // second tap undoes all three.
        row(page(main, 0), 0).findViewById(R.id.heartToggle).performClick();
        await("vote counted", () -> count.getText().toString().equals(String.valueOf(votes + 1)));
        assertEquals(votes + 1, stubEntry(title).get("votes").getAsInt());
        await("mine", () -> shown(page(main, 2)).equals(List.of(title)));

        row(page(main, 0), 0).findViewById(R.id.heartToggle).performClick();
        await("vote taken back", () -> count.getText().toString().equals(String.valueOf(votes)));
        assertEquals(votes, stubEntry(title).get("votes").getAsInt());
        await("mine empty", () -> texts(page(main, 2).getView()).contains("Your favorites will go here"));

        // Once signed out, the heart opens ProfileActivity instead of voting.
        ProfileManager.getInstance(main).signOut();
        row(page(main, 0), 0).findViewById(R.id.heartToggle).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsTheTitleAndLink() {
        MainActivity main = start(new Intent());
        await("all feed", () -> row(page(main, 0), 0) != null);
        String title = shown(page(main, 0)).get(0);

        row(page(main, 0), 0).findViewById(R.id.shareButton).performClick();
        // The share goes through a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the title
        // as subject and the entry's share href as text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(stubEntry(title).getAsJsonObject("links").getAsJsonObject("share").get("href").getAsString(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void relatedStoriesFollowTheOpenedItem() {
        MainActivity main = start(new Intent());
        await("all feed", () -> row(page(main, 0), 0) != null);

        // Selecting position 2 lays out adapter position 1, the row opened next.
        page(main, 0).getPullToRefreshListView().setSelection(2);
        await("gallery row", () -> row(page(main, 0), 1) != null);
        row(page(main, 0), 1).findViewById(R.id.container).performClick();
        // CCR: the related row goes right after the opened second row, and the item opens full
        // screen.
        await("related row", () -> types(page(main, 0)).startsWith("CCR"));
        assertTrue(isItem(middle(main)));
        main.onBackPressed();
        idle();
        assertTrue(middle(main) instanceof MainPagerFragment);

        // Adapter position 2 now holds the related row inserted after the opened item.
        page(main, 0).getPullToRefreshListView().setSelection(3);
        await("related cards", () -> row(page(main, 0), 2) != null);
        ViewPager cards = row(page(main, 0), 2).findViewById(R.id.relatedViewPager);
        // Paging through every card lays each one out once; afterwards at most three stay as
        // children, the current card and its two neighbours.
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            cards.setCurrentItem(i, false);
            idle();
        }
        assertTrue(cards.getChildCount() <= 3);
        View card = null;
        // The opened gallery's four related cards always hold a gallery: three of its six stories are.
        for (int i = 0; card == null && i < cards.getAdapter().getCount(); i++) {
            cards.setCurrentItem(i, false);
            idle();
            // Only visible card containers count, and each card's type is looked up in the stub by
            // its title.
            for (View v : find(cards, R.id.parentContainer, new ArrayList<>())) {
                if (v.getVisibility() == View.VISIBLE && stubEntry(((TextView) v.findViewById(R.id.title)).getText().toString())
                        .get("type").getAsString().equals("gallery")) {
                    card = v;
                }
            }
        }
        String cardTitle = ((TextView) card.findViewById(R.id.title)).getText().toString();
        card.performClick();
        await("card full screen", () -> !(middle(main) instanceof MainPagerFragment));
        assertEquals(ContentGalleryFragment.class, middle(main).getClass());
        // The full-screen gallery shows the card's title upper-cased and the stub's vote count for
        // it.
        await("gallery title", () -> ((TextView) middle(main).getView().findViewById(R.id.title)).getText().toString()
                .equals(cardTitle.toUpperCase()));
        assertEquals(stubEntry(cardTitle).get("votes").getAsString(),
                ((TextView) middle(main).getView().findViewById(R.id.likeCount)).getText().toString());
        main.onBackPressed();
        idle();

        // The close button removes the related row, so no R is left in the types.
        row(page(main, 0), 2).findViewById(R.id.closeButton).performClick();
        idle();
        assertFalse(types(page(main, 0)).contains("R"));
    }

    @Test
    public void loadMorePagesThroughNextPageWithAnAdAfterTenItems() {
        MainActivity main = start(new Intent());
        // The first page is ten content rows and one ad.
        await("first page", () -> types(page(main, 0)).equals("CCCCCCCCCCA"));

        ListView list = page(main, 0).getPullToRefreshListView();
        list.setSelection(list.getCount() - 1);
        // Reaching the bottom loads the next page, which adds two content rows after the ad.
        await("second page", () -> types(page(main, 0)).equals("CCCCCCCCCCACC"));
        list.setSelection(list.getCount() - 1);
        // limit=12 returns all twelve entries, so the laid-out rows must be the tail of that list
        // in order.
        List<String> all = stubTitles("/entries?limit=12");
        await("last rows", () -> shown(page(main, 0)).contains(all.get(11)));
        List<String> shown = shown(page(main, 0));
        // With seven rows shown, for example, they must equal titles 5 through 11 of the stub's
        // list.
        assertEquals(all.subList(12 - shown.size(), 12), shown);
        // A further idle must not start another page past the last one.
        idle();
        assertEquals("CCCCCCCCCCACC", types(page(main, 0)));
    }

    @Test
    public void pinnedItemStaysOnTopOfAllAfterARefresh() {
        // The article at index 3 of the first ten articles is opened through its share link; after
        // Back it must be the first row of the all feed.
        JsonObject article = stubEntry(stubTitles("/articles?limit=10").get(3));
        String title = article.get("title").getAsString();
        MainActivity main = start(new Intent().putExtra("url", article.getAsJsonObject("links").getAsJsonObject("share").get("href").getAsString()));
        await("article full screen", () -> middle(main) instanceof ContentArticleFragment);
        main.onBackPressed();
        idle();
        assertEquals(title, shown(page(main, 0)).get(0));

        pull(page(main, 0).getPullToRefreshListView());
        await("refreshed", () -> !page(main, 0).getPullToRefreshListView().isRefreshing());
        assertEquals(title, shown(page(main, 0)).get(0));
        // Eleven content rows, the pinned one among them, come before the single ad.
        assertEquals("CCCCCCCCCCCA", types(page(main, 0)));
        // The list may bind the first row into another view than the one holding the separator.
        View first = rows(page(main, 0)).getView(0, null, page(main, 0).getPullToRefreshListView());
        assertEquals(title, ((TextView) first.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void pinnedItemShowsOverAnEmptyAllFeed() {
        JsonObject links = stubGet("/config").getAsJsonObject("links");
        // The config's all-feed link is pointed at skip=100, and after the refresh the pinned
        // article must be the only title shown.
        links.getAsJsonObject("entries").addProperty("href", server.baseUrl() + "/entries?skip=100");
        server.setConfig("links", links);
        JsonObject article = stubEntry(stubTitles("/articles").get(0));
        MainActivity main = start(new Intent().putExtra("url", article.getAsJsonObject("links").getAsJsonObject("share").get("href").getAsString()));
        await("article full screen", () -> middle(main) instanceof ContentArticleFragment);
        main.onBackPressed();
        idle();

        pull(page(main, 0).getPullToRefreshListView());
        await("refreshed", () -> !page(main, 0).getPullToRefreshListView().isRefreshing());
        assertEquals(List.of(article.get("title").getAsString()), shown(page(main, 0)));
    }
}

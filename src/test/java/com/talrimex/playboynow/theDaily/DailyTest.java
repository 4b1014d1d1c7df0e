/*
 * Exercises the Daily screen against the stub server's /daily edition, which stubGet also returns
 * for building the expected values. openDaily starts DailyActivity from an intent that carries
 * the_daily, then waits for the pager adapter. The outer pager holds the sponsor page, the table
 * of contents, one page per item and the ending page. Each item has its own inner pager: cover, an
 * optional ad, then the content. Pages are found by the tag that FragmentPagerAdapter gives them,
 * android:switcher:{pager id}:{position}.
 */
package com.talrimex.playboynow.theDaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrimex.playboynow.AppTestBase;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.content.article.ContentArticleFragment;
import com.talrimex.playboynow.content.gallery.ContentGalleryFragment;
import com.talrimex.playboynow.content.video.ContentVideoFragment;
import com.talrimex.playboynow.launcher.LauncherActivity;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.main.MainWebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Daily, opened as a push carrying "the_daily" does: through LauncherActivity. */
public class DailyTest extends AppTestBase {

    // With the stub's hasAd edition: 0 sponsor ad, 1 table of contents, 2..6 items, 7 ending page.
    private static final int TOC = 1, FIRST_ITEM = 2, ENDING = 7;

    private static DailyActivity openDaily() {
        // Returns once the pager has an adapter, which is when the edition has arrived; every test
        // that reads pages opens the screen this way.
        DailyActivity daily = startFrom(new Intent().putExtra("the_daily", "1"), DailyActivity.class);
        await("the edition", () -> pager(daily).getAdapter() != null);
        return daily;
    }

    private static ViewPager pager(DailyActivity daily) {
        return daily.findViewById(R.id.displayViewPager);
    }

    private static Fragment page(DailyActivity daily, int index) {
        // The outer pages live in the child fragment manager of the fragment in middleFragment; a
        // page that has not been created yet gives null.
        Fragment dailyFragment = daily.getSupportFragmentManager().findFragmentById(R.id.middleFragment);
        return dailyFragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.displayViewPager + ":" + index);
    }

    /** A page of an item's own pager: 0 cover, then its ad if it has one, then its content. */
    private static Fragment inner(Fragment item, int index) {
        // Uses the same tag scheme, but under the item fragment's own child manager and its
        // viewPager id.
        return item.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index);
    }

    private static View tocItem(DailyActivity daily, int i) {
        // The rows are the direct children of mainContentDisplay in edition order, so row i shows
        // results[i].
        return ((ViewGroup) page(daily, TOC).getView().findViewById(R.id.mainContentDisplay)).getChildAt(i);
    }

    /** The first item of the type in the edition, with its index; one without an ad. */
    private static JsonObject result(JsonObject edition, String type) {
        for (int i = 0; i < edition.getAsJsonArray("results").size(); i++) {
            JsonObject r = edition.getAsJsonArray("results").get(i).getAsJsonObject();
            // Entries with adMessage are skipped, so the content is inner page 1 and not 2.
            if (r.get("type").getAsString().equals(type) && !r.has("adMessage")) {
                // The index is stored on the returned entry so that open() and the tests can find
                // its row and its outer page, FIRST_ITEM + index.
                r.addProperty("index", i);
                return r;
            }
        }
        // Fails the test when the stub edition has no such item.
        throw new AssertionError("no " + type + " in the edition");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tableOfContentsShowsTheEditionAndATapOpensThatCover() {
        JsonObject edition = stubGet("/daily");
        JsonArray results = edition.getAsJsonArray("results");
        DailyActivity daily = openDaily();

        assertTrue(texts(page(daily, TOC).getView()).contains(edition.get("displayDate").getAsString()));
        // Five entries match the five item pages 2..6 in the TOC/FIRST_ITEM/ENDING layout.
        assertEquals(5, results.size());
        for (int i = 0; i < results.size(); i++) {
            JsonObject r = results.get(i).getAsJsonObject();
            View item = tocItem(daily, i);
            assertEquals(View.VISIBLE, item.getVisibility());
            // Row titles are shown upper-cased.
            assertEquals(r.get("dailyTitle").getAsString().toUpperCase(), text(item, R.id.itemTitle));
            // An entry with an ad shows its adMessage upper-cased in place of its title.
            String description = r.has("adMessage") ? r.get("adMessage").getAsString().toUpperCase() : r.get("title").getAsString();
            assertEquals(description, text(item, R.id.itemDescription));
            // Video and gallery entries have their own icons; every other type gets the article
            // icon.
            int icon = r.get("type").getAsString().equals("video") ? R.drawable.video_button
                    : r.get("type").getAsString().equals("gallery") ? R.drawable.gallery_button : R.drawable.article_button;
            assertEquals(icon, shadowOf(((ImageView) item.findViewById(R.id.itemType)).getDrawable()).getCreatedFromResId());
        }

        tocItem(daily, 3).performClick();
        // Row 3 maps to outer page FIRST_ITEM + 3 = 5, because the sponsor and table pages come
        // first.
        assertEquals(FIRST_ITEM + 3, pager(daily).getCurrentItem());
        assertTrue(texts(page(daily, FIRST_ITEM + 3).getView()).contains(results.get(3).getAsJsonObject().get("title").getAsString().toUpperCase()));
    }

    @Test
    public void failedEditionHidesTheLoadingScreen() {
        // Starts from the launcher, not from openDaily, so the server can fail after DailyActivity
        // is requested but before the edition is fetched.
        LauncherActivity launcher = launch(LauncherActivity.class, new Intent().putExtra("the_daily", "1"));
        await("DailyActivity", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        // Failing is switched on only after the launcher has queued DailyActivity, so the
        // launcher's own work still succeeds.
        server.setFailing(true);
        DailyActivity daily = follow(launcher, DailyActivity.class);
        // Even a failed fetch must set loadingCover to GONE.
        await("loading screen hidden", () -> daily.findViewById(R.id.loadingCover).getVisibility() == View.GONE);
    }

    @Test
    public void coverSharesAndItsArrowOpensTheContentThenBackReturnsToCoverAndTable() {
        JsonObject article = result(stubGet("/daily"), "article");
        int index = article.get("index").getAsInt();
        DailyActivity daily = openDaily();
        // Tapping the row moves the outer pager to this item's cover, so page() can then read its
        // fragment.
        tocItem(daily, index).performClick();
        DailyContentFragment item = (DailyContentFragment) page(daily, FIRST_ITEM + index);
        View cover = item.getView();

        assertEquals(article.get("title").getAsString().toUpperCase(), text(cover, R.id.title));
        assertEquals(article.get("author").getAsString().toUpperCase(), text(cover, R.id.author));
        // The image arrives asynchronously, so the test only waits for it to be present.
        await("cover image", () -> ((ImageView) cover.findViewById(R.id.displayImage)).getDrawable() != null);
        cover.findViewById(R.id.shareButton).performClick();
        // The share goes through a chooser; the inner intent's text must be the entry's shareURL.
        Intent share = shadowOf(daily).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(article.get("shareURL").getAsString(), share.getStringExtra(Intent.EXTRA_TEXT));

        cover.findViewById(R.id.accessContentButton).performClick();
        // The arrow moves the inner pager from cover 0 to content 1; the content is at 1 because
        // result() picked an entry without an ad.
        assertEquals(1, ((ViewPager) cover.findViewById(R.id.viewPager)).getCurrentItem());
        Fragment content = inner(item, 1);
        assertTrue(content instanceof ContentArticleFragment);
        await("article", () -> texts(content.getView()).contains(article.get("description").getAsString()));

        // The first back steps the inner pager back to the cover; the second returns the outer
        // pager to the table.
        daily.onBackPressed();
        assertEquals(0, ((ViewPager) cover.findViewById(R.id.viewPager)).getCurrentItem());
        daily.onBackPressed();
        assertEquals(TOC, pager(daily).getCurrentItem());
    }

    @Test
    public void videoAndGalleryArrowsOpenTheirContentScreens() {
        JsonObject edition = stubGet("/daily");
        JsonObject video = result(edition, "video");
        JsonObject gallery = result(edition, "gallery");
        DailyActivity daily = openDaily();

        // open() taps the row and then the arrow; inner page 1 is the player because the entry has
        // no ad.
        DailyContentFragment item = open(daily, video);
        ContentVideoFragment player = (ContentVideoFragment) inner(item, 1);
        // The player is ready once its embed code equals the entry's video id.
        await("video", () -> video.get("ooyalaVideoId").getAsString().equals(player.getVideoPlayer().getEmbedCode()));

        // The top bar's counter returns to the table, which open() needs before it can tap the
        // gallery's row.
        daily.getTopBarLeftTheDailyCounter().performClick();
        Fragment screen = inner(open(daily, gallery), 1);
        assertTrue(screen instanceof ContentGalleryFragment);
        await("gallery", () -> texts(screen.getView()).contains(gallery.get("title").getAsString().toUpperCase()));
    }

    @Test
    public void anItemWithAnAdShowsItBetweenItsCoverAndItsContent() {
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "article");
        entry.addProperty("title", "Sponsored Morning");
        entry.addProperty("author", "Ada Penn");
        entry.addProperty("bodyCopy", "<p>Coffee first.</p>");
        entry.addProperty("hasAd", true);
        entry.addProperty("adMessage", "Brought to you by Dawn Roasters");
        entry.add("adCustomParams", JsonParser.parseString("[{\"key\": \"type\", \"value\": \"article\"}]"));
        // The published entry comes first in the edition, so results[0] is read after publishing
        // it.
        server.publishEntry(entry);
        JsonObject first = stubGet("/daily").getAsJsonArray("results").get(0).getAsJsonObject();
        // The index is set by hand because result() skips entries that have adMessage.
        first.addProperty("index", 0);
        DailyActivity daily = openDaily();

        DailyContentFragment item = open(daily, first);
        // With an ad, the inner pager holds cover 0, ad 1 and content 2.
        Fragment ad = inner(item, 1);
        assertTrue(ad instanceof DailyContentAdFragment);
        assertTrue(texts(ad.getView()).contains("Ad"));
        assertTrue(inner(item, 2) instanceof ContentArticleFragment);
    }

    /** Taps the item in the table of contents, then its cover's arrow. */
    private static DailyContentFragment open(DailyActivity daily, JsonObject r) {
        int index = r.get("index").getAsInt();
        tocItem(daily, index).performClick();
        DailyContentFragment item = (DailyContentFragment) page(daily, FIRST_ITEM + index);
        item.getView().findViewById(R.id.accessContentButton).performClick();
        return item;
    }

    @Test
    public void counterFollowsTheItemsViewedTurnsIntoCheckMarkAndResetsOnANewEdition() {
        // A previous edition, all viewed.
        RuntimeEnvironment.getApplication().getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE).edit()
                .putString("SHARE_PREFERENCE_THE_DAILY_DATE", "an earlier day")
                .putString("SHARE_PREFERENCE_THE_DAILY_COUNTER_ARRAY", "[true,true,true,true,true,true]").commit();
        // The stored date differs from the edition's, so the saved viewed flags are dropped and
        // the counter restarts at 0/5.
        DailyActivity daily = openDaily();
        TextView counter = daily.findViewById(R.id.theDailyProgressText);
        View checkMark = daily.findViewById(R.id.theDailyCheckMark);
        assertEquals("0/5", counter.getText().toString());
        // The check mark stays hidden until every item counts as viewed.
        assertEquals(View.GONE, checkMark.getVisibility());

        tocItem(daily, 2).performClick();
        // Opening row 2 marks one item as viewed.
        assertEquals("1/5", counter.getText().toString());
        daily.getTopBarLeftTheDailyCounter().performClick();
        assertEquals(TOC, pager(daily).getCurrentItem());
        // Viewed rows show fadedCover; row 1 was never opened, so its fadedCover stays GONE.
        assertEquals(View.VISIBLE, tocItem(daily, 2).findViewById(R.id.fadedCover).getVisibility());
        assertEquals(View.GONE, tocItem(daily, 1).findViewById(R.id.fadedCover).getVisibility());

        // The same edition opened again keeps the count; reaching the ending page counts them all.
        DailyActivity again = openDaily();
        // The new activity has its own views, so the counter is looked up again.
        counter = again.findViewById(R.id.theDailyProgressText);
        assertEquals("1/5", counter.getText().toString());
        pager(again).setCurrentItem(ENDING);
        // The counter text is hidden and the check mark shown, even though four items were never
        // opened.
        assertEquals(View.VISIBLE, again.findViewById(R.id.theDailyCheckMark).getVisibility());
        assertEquals(View.GONE, counter.getVisibility());
        again.onBackPressed();
        // Back from the ending page returns to the table, not to the previous page.
        assertEquals(TOC, pager(again).getCurrentItem());
    }

    @Test
    public void sponsorPageEndingPageAndItsLinksAndEachExitToTheFeed() {
        JsonObject edition = stubGet("/daily");
        DailyActivity daily = openDaily();

        // The edition opens on sponsor page 0, where the top bar is hidden.
        assertEquals(0, pager(daily).getCurrentItem());
        assertEquals(View.GONE, daily.getTopBarHolder().getVisibility());
        assertTrue(texts(page(daily, 0).getView()).contains("Ad"));

        View ending = page(daily, ENDING).getView();
        WebView web = ending.findViewById(R.id.webView);
        String html = edition.get("endingPage").getAsString();
        // The ending page's HTML is loaded with loadDataWithBaseURL; the loaded data only has to
        // contain the edition's endingPage.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(html));
        // The first href in that HTML is taken as the link to follow.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // Calls the page's WebViewClient directly, as a tap on the link would; the link must open
        // in MainWebActivity with the URL in BUNDLE_WEBVIEW_URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        Intent opened = shadowOf(daily).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link.group(1), opened.getStringExtra("BUNDLE_WEBVIEW_URL"));

        // Three exits share one check: the ending page's button, the top bar's right button, and
        // swiping past the ending page.
        ending.findViewById(R.id.goToMainActivity).performClick();
        assertLeftForTheFeed(daily);

        DailyActivity skipped = openDaily();
        skipped.getTopBarRightButton().performClick();
        assertLeftForTheFeed(skipped);

        DailyActivity swiped = openDaily();
        // Page 8 lies past the ending page; reaching it must finish the screen.
        pager(swiped).setCurrentItem(ENDING + 1);
        assertLeftForTheFeed(swiped);
    }

    private static void assertLeftForTheFeed(DailyActivity daily) {
        // Leaving means the activity is finishing and MainActivity is the next activity it
        // started.
        assertTrue(daily.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(daily).getNextStartedActivity().getComponent().getClassName());
    }
}

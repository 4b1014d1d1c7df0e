/*
 * Tests the article screen opened from the feed. The checks cover its web body, the full-screen
 * image view, links, leaving, voting with the heart, sharing, a failed load and full-screen video.
 * Each test opens the article the same way: openArticle waits for the fragment and then finishes
 * the WebView's page by hand. The expected body and vote count are read from the stub's entry e09.
 */
package com.talrimex.playboynow.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.content.article.ContentArticleFragment;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.main.MainWebActivity;
import com.talrimex.playboynow.profile.ProfileActivity;
import com.talrimex.playboynow.view.TouchImageView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public class ArticleTest extends ContentTestBase {

    /**
     * The feed row that every test taps; the checks then compare the article against the stub's
     * entry e09.
     */
    private static final String TITLE = "What the Night Nurse Knows";

    /** Taps the article's feed row and lets its page load; returns the article's view. */
    private static View openArticle(MainActivity main) {
        tapRow(main, TITLE);
        // Waits until find locates "47" in the fragment's view. The heart test expects 48 after
        // one vote, so 47 is the count shown before any vote.
        await("article", () -> fragment(main.getSupportFragmentManager(), ContentArticleFragment.class) != null
                && find(fragment(main.getSupportFragmentManager(), ContentArticleFragment.class).getView(), "47") != null);
        View page = fragment(main.getSupportFragmentManager(), ContentArticleFragment.class).getView();
        WebView web = page.findViewById(R.id.webView);
        // Robolectric's WebView loads nothing, so the page-finished callback is called directly to
        // let the fragment carry on as it would after a load.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        idle();
        return page;
    }

    /** A tap on the page where the WebView finds an image. */
    private static void tapImage(View page, String url) {
        WebView web = page.findViewById(R.id.webView);
        // Every hit test now reports an image at url. The down and up that follow, 80 ms and a few
        // pixels apart, make a tap.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        long t = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 45, 64, 0));
    }

    @Test
    public void articleShowsItsBodyZoomsImagesOpensLinksAndLeaves() {
        MainActivity main = openFeed();
        View page = openArticle(main);
        JsonObject entry = stubGet("/entries/e09").getAsJsonObject("results");
        WebView web = page.findViewById(R.id.webView);
        // The loaded page is the stub config's article_css string followed by the entry's
        // bodyCopy.
        assertEquals(stubGet("/config").getAsJsonObject("strings").get("article_css").getAsString()
                + entry.get("bodyCopy").getAsString(), shadowOf(web).getLastLoadDataWithBaseURL().data);

        tapImage(page, server.baseUrl() + "/images/e09-body-640x360.png");
        View zoomed = page.findViewById(R.id.imageFullScreenContainer);
        TouchImageView image = page.findViewById(R.id.displayImageZoom);
        assertEquals(View.VISIBLE, zoomed.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.topBar).getVisibility());
        // The white progress bar shows until the image arrives; the await then waits for the
        // 640-pixel-wide bitmap.
        assertEquals(View.VISIBLE, page.findViewById(R.id.progressBarWhite).getVisibility());
        await("zoomed image", () -> ((BitmapDrawable) image.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 640);
        page.findViewById(R.id.imageFullScreenClose).performClick();
        assertEquals(View.GONE, zoomed.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        String link = server.baseUrl() + "/share/night-bakers-of-harbor-street";
        // A result of true means the WebView doesn't follow the link itself; instead the app opens
        // MainWebActivity with the URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra("BUNDLE_WEBVIEW_URL"));

        page.findViewById(R.id.doneButton).performClick();
        idle();
        // Done removes the article fragment and brings the feed's top bar back.
        assertNull(fragment(main.getSupportFragmentManager(), ContentArticleFragment.class));
        assertEquals(View.VISIBLE, main.getTopBarHolder().getVisibility());
    }

    @Test
    public void heartVotesAndShareSendsTheLink() throws Exception {
        signedIn();
        MainActivity main = openFeed();
        View page = openArticle(main);
        page.findViewById(R.id.heartToggle).performClick();
        // One vote moves the count from 47 to 48, both on screen and on the stub.
        await("vote", () -> find(page, "48") != null);
        assertEquals(48, stubGet("/entries/e09").getAsJsonObject("results").get("votes").getAsInt());

        page.findViewById(R.id.shareButton).performClick();
        assertEquals(server.baseUrl() + "/share/what-the-night-nurse-knows", sharedText(main));
    }

    @Test
    public void signedOutHeartOpensSignInAndStaysOff() {
        MainActivity main = openFeed();
        View page = openArticle(main);
        page.findViewById(R.id.heartToggle).performClick();
        // When signed out, the heart doesn't stay checked, and ProfileActivity is started instead.
        assertFalse(((ToggleButton) page.findViewById(R.id.heartToggle)).isChecked());
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedEntryShowsTheErrorAndItsOkayLeaves() {
        MainActivity main = openFeed();
        // Failing is switched on only after the feed has loaded, so only the entry request fails.
        server.setFailing(true);
        tapRow(main, TITLE);
        ContentArticleFragment article = fragment(main.getSupportFragmentManager(), ContentArticleFragment.class);
        // The error popup lives in the article fragment's child manager, and its OK button removes
        // the article as well.
        await("error popup", () -> fragment(article.getChildFragmentManager(), PopupMessageFragment.class) != null);
        idle();
        PopupMessageFragment popup = fragment(article.getChildFragmentManager(), PopupMessageFragment.class);
        assertTrue(texts(popup.getView()).contains("Something went wrong. Try again later!"));
        popup.getOKButton().performClick();
        idle();
        assertNull(fragment(main.getSupportFragmentManager(), ContentArticleFragment.class));
    }

    @Test
    public void fullScreenVideoTurnsWithTheScreenAndBackClosesLayersInOrder() {
        // The controller is kept so that turn can change the configuration.
        ActivityController<MainActivity> controller = feed(new Intent());
        MainActivity main = controller.get();
        View page = openArticle(main);

        tapImage(page, server.baseUrl() + "/images/e09-body-640x360.png");
        // Back closes the full-screen image first.
        main.onBackPressed();
        assertEquals(View.GONE, page.findViewById(R.id.imageFullScreenContainer).getVisibility());

        WebView web = page.findViewById(R.id.webView);
        boolean[] handedBack = {false};
        // The callback records whether the app hands the custom view back when the video layer
        // closes.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(main), () -> handedBack[0] = true);
        assertEquals(View.VISIBLE, page.findViewById(R.id.newVideoHolderView).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        turn(controller, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.GONE, page.findViewById(R.id.topBar).getVisibility());
        // Landscape video hides the top bar and sets the fullscreen system UI flag.
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        // This back press closes only the video layer and restores the WebView; the second back
        // press leaves the article.
        main.onBackPressed();
        assertTrue(handedBack[0]);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertNotNull(fragment(main.getSupportFragmentManager(), ContentArticleFragment.class));
        main.onBackPressed();
        idle();
        assertNull(fragment(main.getSupportFragmentManager(), ContentArticleFragment.class));
    }
}

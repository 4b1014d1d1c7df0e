/*
 * Robolectric tests of the gallery item opened from the feed: its thumbnail list, a full-screen
 * image pager with an ad page between images, counter and arrow states, overlays, the description
 * drawer, zoom, voting, sharing and rotation. openGallery taps a feed row and waits for the
 * gallery fragment's recycler view; tapImage then opens the pager at a list position. page reports
 * what a pager page shows, so the tests can assert the order of pages. After each arrow tap or
 * swipe, settle runs the pager's scroll to rest before counters and pages are read.
 */
package com.talrimex.playboynow.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.content.gallery.ContentGalleryFragment;
import com.talrimex.playboynow.content.gallery.ContentGalleryPagerAdapterItemFragment;
import com.talrimex.playboynow.main.MainActivity;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class GalleryTest extends ContentTestBase {

    private static View openGallery(MainActivity main) {
        // The default gallery has four images and one ad row, which the counters and list size in
        // the tests below rely on.
        return openGallery(main, "Rooftop Gardens After Dark");
    }

    /** Taps the gallery's feed row; returns the gallery's view once its list shows. */
    private static View openGallery(MainActivity main, String title) {
        tapRow(main, title);
        // Both the fragment and its recyclerView must exist, so the wait also covers a gallery
        // that is added before its list is inflated.
        await("gallery list", () -> fragment(main.getSupportFragmentManager(), ContentGalleryFragment.class) != null
                && fragment(main.getSupportFragmentManager(), ContentGalleryFragment.class).getView().findViewById(R.id.recyclerView) != null);
        idle();
        return fragment(main.getSupportFragmentManager(), ContentGalleryFragment.class).getView();
    }

    /** Taps the image at position in the gallery's list; returns the pager that opens. */
    private static ViewPager tapImage(View gallery, int position) {
        RecyclerView list = gallery.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        idle();
        // scrollToPosition followed by idle lays the row out; findViewHolderForAdapterPosition
        // gives null for a row that is not laid out, and this line would then throw.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        // The pager is looked up under the gallery's own view after the tap, so it is expected to
        // be part of the gallery layout.
        return gallery.findViewById(R.id.displayImagePager);
    }

    /** What a pager page shows: "ad", the file name of its image, or "" for nothing. */
    private static String page(ViewPager pager, int position) {
        ContentGalleryPagerAdapterItemFragment item =
                (ContentGalleryPagerAdapterItemFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        View view = item.getView();
        // The ad container is checked first, so a page showing both an ad and an image reports ad;
        // a page showing neither an ad nor an image gives "".
        if (view.findViewById(R.id.adContainer).getVisibility() == View.VISIBLE) {
            return "ad";
        }
        boolean image = view.findViewById(R.id.displayImageZoom).getVisibility() == View.VISIBLE
                || view.findViewById(R.id.displayGif).getVisibility() == View.VISIBLE;
        // The name is what follows the last slash: /images/p2-480x640.png gives p2-480x640.png. A
        // URL with no slash comes back whole, since lastIndexOf gives -1 and substring starts at
        // 0.
        return image ? item.getCurrentURL().substring(item.getCurrentURL().lastIndexOf('/') + 1) : "";
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int drawable(View root, int id) {
        // Arrow state is compared by the resource id the drawable was created from, read from its
        // shadow, rather than by pixels.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void galleryPagesThroughImagesAdAndGifAndBackLeavesInOrder() {
        MainActivity main = openFeed();
        View gallery = openGallery(main);
        RecyclerView list = gallery.findViewById(R.id.recyclerView);
        // There are five list rows but four images: one row is the ad, found by its visible Ad
        // text, and the counters below count images only.
        assertEquals(5, list.getAdapter().getItemCount());
        assertNotNull(find(list, "Ad"));

        ViewPager pager = tapImage(gallery, 1);
        // Opening the pager relabels the done button BACK; the second list row opens as image 2/4.
        assertEquals("BACK", text(gallery, R.id.doneButton));
        assertEquals("2/4", text(gallery, R.id.counterDisplay));
        assertEquals("e05-2-480x640.png", page(pager, pager.getCurrentItem()));

        gallery.findViewById(R.id.arrowNext).performClick();
        settle(main);
        // On the ad page the counter is INVISIBLE, hidden but still taking its place in the
        // layout.
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.counterDisplay).getVisibility());
        assertEquals("ad", page(pager, pager.getCurrentItem()));

        swipe(pager, -200);
        settle(main);
        // Swiping left past the ad reaches the third image, and the counter resumes at 3/4 because
        // the ad is not counted.
        assertEquals("3/4", text(gallery, R.id.counterDisplay));
        assertEquals("The watering can that never stops dripping.", text(gallery, R.id.description));
        assertEquals("e05-3-240x240.gif", page(pager, pager.getCurrentItem()));
        ImageView gif = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.displayGif);
        assertEquals(View.VISIBLE, gif.getVisibility());
        // The wait ends only when the GIF view holds a BitmapDrawable whose bitmap is 240 pixels
        // wide.
        await("gif frame", () -> gif.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) gif.getDrawable()).getBitmap().getWidth() == 240);

        gallery.findViewById(R.id.arrowNext).performClick();
        settle(main);
        assertEquals("4/4", text(gallery, R.id.counterDisplay));
        // On the last image the next arrow shows the gray drawable.
        assertEquals(R.drawable.arrow_right_gray, drawable(gallery, R.id.arrowNext));

        // Back closes the pager first, not the gallery: done reads DONE again and the bottom bar
        // hides. Only the done tap then removes the fragment and brings the main top bar back.
        main.onBackPressed();
        idle();
        assertEquals("DONE", text(gallery, R.id.doneButton));
        assertEquals(View.GONE, gallery.findViewById(R.id.bottomBar).getVisibility());
        gallery.findViewById(R.id.doneButton).performClick();
        idle();
        assertNull(fragment(main.getSupportFragmentManager(), ContentGalleryFragment.class));
        assertEquals(View.VISIBLE, main.getTopBarHolder().getVisibility());
    }

    @Test
    public void windowSlidesBackToTheFirstImageWithCounterAndArrows() {
        MainActivity main = openFeed();
        View gallery = openGallery(main);
        ViewPager pager = tapImage(gallery, 0);
        settle(main);
        assertEquals("1/4", text(gallery, R.id.counterDisplay));
        // Opening at the first image gives pages image 1, image 2 and the ad at pager items 0, 1
        // and 2.
        assertEquals("e05-1-480x640.png e05-2-480x640.png ad", page(pager, 0) + " " + page(pager, 1) + " " + page(pager, 2));
        main.onBackPressed();
        idle();

        pager = tapImage(gallery, 4);
        settle(main);
        // Tapping list row 4, the fourth image, opens it at pager item 2 rather than 4, so the
        // pager holds a different set of pages than after tapping row 0.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("e05-4-480x640.png", page(pager, 2));
        // Each entry is the counter expected after one previous tap from the fourth image; null
        // marks the ad page, where the hidden counter is not read.
        String[] counters = {"3/4", null, "2/4", "1/4"};
        for (String counter : counters) {
            gallery.findViewById(R.id.arrowPrevious).performClick();
            settle(main);
            if (counter != null) {
                assertEquals(counter, text(gallery, R.id.counterDisplay));
            } else {
                assertEquals("ad", page(pager, pager.getCurrentItem()));
            }
        }
        // After four previous taps from item 2 the pager is at item 0 showing the first image, so
        // its pages were refilled as it moved back.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("e05-1-480x640.png", page(pager, 0));
        // At the first image the previous arrow is gray and the next arrow is the normal one.
        assertEquals(R.drawable.arrow_left_gray, drawable(gallery, R.id.arrowPrevious));
        assertEquals(R.drawable.arrow_right, drawable(gallery, R.id.arrowNext));
    }

    @Test
    public void twoImageGalleryOpensOnItsLastAndASlideWithoutTextShowsTheGallerys() {
        // A two-image gallery in which only the second image has its own description.
        server.publishEntry(JsonParser.parseString("{\"type\": \"gallery\", \"title\": \"Two Prints\", \"description\": \"Both from the attic.\", "
                + "\"images\": [{\"url\": \"/images/p1-480x640.png\"}, {\"url\": \"/images/p2-480x640.png\", \"description\": \"The second.\"}]}").getAsJsonObject());
        MainActivity main = openFeed();
        View gallery = openGallery(main, "Two Prints");
        assertEquals("Both from the attic.", text(gallery, R.id.description));
        ViewPager pager = tapImage(gallery, 1);
        settle(main);
        // With two images there is no ad page, so the adapter counts exactly 2.
        assertEquals(2, pager.getAdapter().getCount());
        // Tapping row 1 opens the second image with its own description.
        assertEquals("2/2 The second.", text(gallery, R.id.counterDisplay) + " " + text(gallery, R.id.description));
        assertEquals("p2-480x640.png", page(pager, pager.getCurrentItem()));
        swipe(pager, 200);
        settle(main);
        // A positive dx drags right, back to the first image, and the description falls back to
        // the gallery's own text because the slide has none.
        assertEquals("1/2 Both from the attic.", text(gallery, R.id.counterDisplay) + " " + text(gallery, R.id.description));
        assertEquals("p1-480x640.png", page(pager, pager.getCurrentItem()));
    }

    @Test
    public void dotsOpenTheDescriptionTapsToggleOverlaysAndBackClosesTheDescriptionFirst() {
        MainActivity main = openFeed();
        View gallery = openGallery(main);
        ViewPager pager = tapImage(gallery, 0);
        View image = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.displayImageZoom);
        // The assertions follow the clicks with no idle, so each tap on the zoom image hides or
        // shows both bars within the click itself.
        image.performClick();
        assertEquals(View.GONE, gallery.findViewById(R.id.topBar).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.bottomBar).getVisibility());
        image.performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.topBar).getVisibility());

        View description = gallery.findViewById(R.id.descriptionContainer);
        gallery.findViewById(R.id.expandExtras).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        // With the first image shown, the drawer holds that image's description.
        assertEquals("Bed one. Herbs planted in old paint tins.", text(gallery, R.id.description));
        gallery.findViewById(R.id.expandExtras).performClick();
        assertEquals(View.GONE, description.getVisibility());

        gallery.findViewById(R.id.expandExtras).performClick();
        // Back with the drawer open closes only the drawer: the pager stays open and done still
        // reads BACK.
        main.onBackPressed();
        idle();
        assertEquals(View.GONE, description.getVisibility());
        assertEquals("BACK", text(gallery, R.id.doneButton));
    }

    @Test
    public void doubleTapZoomsSoASwipePansTheImage() {
        MainActivity main = openFeed();
        View gallery = openGallery(main);
        ViewPager pager = tapImage(gallery, 0);
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f;
        float y = pager.getHeight() / 2f;
        // Two taps 120 ms apart at the same point, each held for 50 ms, make a double tap that
        // zooms the image.
        for (long at : new long[] {t, t + 120}) {
            pager.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle();
        // The zoomed image takes the 200-pixel swipe as a pan, so the pager stays on item 0 and
        // the counter on 1/4.
        swipe(pager, -200);
        settle(main);
        assertEquals("1/4", text(gallery, R.id.counterDisplay));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void heartVotesAndShareSendsTheSlideLink() throws Exception {
        // signedIn runs before the feed opens, so the gallery is shown to a signed-in reader who
        // can vote.
        signedIn();
        MainActivity main = openFeed();
        View gallery = openGallery(main);
        tapImage(gallery, 1);
        gallery.findViewById(R.id.heartToggle).performClick();
        await("vote", () -> "34".equals(text(gallery, R.id.likeCount)));
        // Besides the shown count, the stub's stored votes for the entry are read to confirm the
        // vote reached the server.
        assertEquals(34, stubGet("/entries/e05").getAsJsonObject("results").get("votes").getAsInt());

        gallery.findViewById(R.id.shareButton).performClick();
        // The shared link ends with the 1-based image number, so the second image, at list
        // position 1, gives /2.
        assertEquals(server.baseUrl() + "/share/rooftop-gardens-after-dark/2", sharedText(main));
    }

    @Test
    public void landscapeGoesFullScreenAndPortraitBack() {
        // feed is called directly so the controller is kept, which turn needs.
        ActivityController<MainActivity> controller = feed(new Intent());
        MainActivity main = controller.get();
        View gallery = openGallery(main);
        turn(controller, Configuration.ORIENTATION_LANDSCAPE);
        // The same view instance after turning shows the gallery fragment's view was not rebuilt
        // by the rotation.
        assertEquals(gallery, fragment(main.getSupportFragmentManager(), ContentGalleryFragment.class).getView());
        assertEquals(View.GONE, main.getTopBarHolder().getVisibility());
        // Full screen is read from the decor view's system UI flags; turning back to portrait
        // clears the flag.
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        turn(controller, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(0, main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}

/*
 * Checks the special-event flow against the test server. openEvent publishes an event config and
 * starts SpecialEventActivity; the tests then follow the event feed into a gallery, and the main
 * feed's pinned card back into the event feed. Views are found by walking the tree with the local
 * find helper and through whichever fragment fills the middleFragment slot, which changes as
 * screens open.
 */
package com.talrimex.playboynow.specialEvent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talrimex.playboynow.AppTestBase;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.content.gallery.ContentGalleryFragment;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.main.MainActivity;

import org.junit.Test;

import java.util.function.Predicate;

public class SpecialEventTest extends AppTestBase {

    /** The config names the stub's event, so the launcher opens the event screen. */
    private static SpecialEventActivity openEvent() {
        JsonObject event = new JsonObject();
        event.addProperty("eventName", "Night Market Week");
        event.addProperty("slug", "night-market-week");
        event.addProperty("topBarIcon", "/images/night-market-icon-96x96.png");
        event.addProperty("feedCardURL", "/images/night-market-card-640x360.png");
        event.addProperty("endPoint", "/events/night-market-week");
        // The config is set before startFrom, so it is in place when the screen starts.
        server.setConfig("specialEvent", event);
        return startFrom(new Intent(), SpecialEventActivity.class);
    }

    /**
     * Depth-first pre-order search: it returns the root if it matches, otherwise the first match
     * among its descendants in child order, or null when nothing matches.
     */
    private static View find(View root, Predicate<View> p) {
        if (p.test(root)) {
            return root;
        }
        // The instanceof test sits in the loop condition, so a view with no children ends the loop
        // before the cast.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), p);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads whichever fragment fills the middle container at the moment of the call; the fragment
     * changes from feed to gallery, so callers read it again on each poll.
     */
    private static Fragment middle(GenericActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.middleFragment);
    }

    /** Waits for the event feed, which starts with the event's first entry (not the newest). */
    private static void awaitEventFeed(GenericActivity screen) {
        // Finding the entry's title proves that the event data is bound, not just that the
        // fragment exists.
        await("event feed", () -> middle(screen) instanceof SpecialEventFeedFragment && middle(screen).getView() != null
                && texts(middle(screen).getView()).contains("Rooftop Gardens After Dark"));
    }

    @Test
    public void launcherOpensTheEventFeedWhoseItemsOpenAsInTheFeed() {
        SpecialEventActivity event = openEvent();
        awaitEventFeed(event);
        // The event's square icon replaces the 96x48 logo.
        ImageView topBar = event.findViewById(R.id.topBarImage);
        // A square bitmap tells the event icon apart from the 96x48 logo, whose width is twice its
        // height.
        await("event icon", () -> topBar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) topBar.getDrawable()).getBitmap().getWidth()
                == ((BitmapDrawable) topBar.getDrawable()).getBitmap().getHeight());

        // Finds the TextView that shows the entry's title in mixed case, as the feed shows it.
        View row = find(middle(event).getView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().equals("Rooftop Gardens After Dark"));
        // Climbs the parents up to the view with id container, which is the row the test taps;
        // this assumes such an ancestor exists.
        while (row.getId() != R.id.container) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The gallery shows the same entry's title upper-cased.
        await("gallery", () -> middle(event) instanceof ContentGalleryFragment && middle(event).getView() != null
                && texts(middle(event).getView()).contains("ROOFTOP GARDENS AFTER DARK"));
    }

    @Test
    public void mainFeedPinsTheEventCardWhichOpensTheEventFeed() {
        SpecialEventActivity event = openEvent();
        event.getMenuFragment().getView().findViewById(R.id.allButton).performClick();
        // The menu's all button leaves the event screen; follow picks up the MainActivity it
        // started.
        MainActivity main = follow(event, MainActivity.class);
        // latestTitle(0) is the newest entry, so seeing it means the main feed has loaded.
        String newest = latestTitle(0);
        await("feed", () -> texts(main.getWindow().getDecorView()).contains(newest));

        // Matches a displayImage whose grandparent is a ListView, that is, an image inside a list
        // row.
        View card = find(main.findViewById(R.id.middleFragment),
                v -> v.getId() == R.id.displayImage && v.getParent().getParent() instanceof ListView);
        ListView feed = (ListView) card.getParent().getParent();
        // The card's position equals the header count, so it is the first row after any headers,
        // which is what pinned means here.
        assertEquals(feed.getHeaderViewsCount(), feed.getPositionForView(card));
        card.performClick();
        // The card opens the event feed inside MainActivity, so the same wait is used with the
        // main screen.
        awaitEventFeed(main);
    }
}

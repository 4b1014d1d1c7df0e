/*
 * Checks the web screen opened from the main screen's menu: the URL it loads, the back key
 * stepping through the WebView's history before finishing, and the header button finishing at
 * once. openShop reaches the screen through the menu, and firstWebView finds the WebView inside
 * the fragment holder.
 */
package com.talrimex.playboynow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.talrimex.playboynow.AppTestBase;
import com.talrimex.playboynow.R;

import org.junit.Test;

public class MainWebActivityTest extends AppTestBase {

    /** The shop page opened from the right menu of the main screen. */
    private static MainWebActivity openShop() {
        MainActivity main = startFrom(new Intent(), MainActivity.class);
        MenuTest.toggleMenu(main, true);
        main.getMenuFragment().getView().findViewById(R.id.shopButton).performClick();
        return follow(main, MainWebActivity.class);
    }

    private static WebView firstWebView(android.view.View v) {
        // Searches depth first with children in order. With a holder wrapping a frame layout that
        // holds the WebView, it returns that WebView; it returns null when the subtree holds none.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView found = firstWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void loadsTheUrlAndBackStepsThroughItsHistoryBeforeLeaving() {
        MainWebActivity web = openShop();
        WebView view = firstWebView(web.findViewById(R.id.webFragmentHolder));
        assertEquals(server.baseUrl() + "/pages/shop", shadowOf(view).getLastLoadedUrl());

        // A followed link: Robolectric's WebView keeps no history of its own, so both pages are entered.
        shadowOf(view).pushEntryToHistory(server.baseUrl() + "/pages/shop");
        shadowOf(view).pushEntryToHistory(server.baseUrl() + "/pages/follow/twitter");
        // With two history entries the view can go back, so the first back calls goBack once and
        // leaves the screen open.
        web.onBackPressed();
        assertFalse(web.isFinishing());
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // The second back finishes the screen instead of stepping back again.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void headerLeavesAtOnceWhateverTheHistory() {
        MainWebActivity web = openShop();
        WebView view = firstWebView(web.findViewById(R.id.webFragmentHolder));
        shadowOf(view).pushEntryToHistory(server.baseUrl() + "/pages/shop");
        shadowOf(view).pushEntryToHistory(server.baseUrl() + "/pages/follow/twitter");
        web.findViewById(R.id.backButtonLogo).performClick();
        assertTrue(web.isFinishing());
        // The header button never steps back through the history.
        assertEquals(0, shadowOf(view).getGoBackInvocations());
    }
}

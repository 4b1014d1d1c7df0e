/*
 * Opens the right-hand drawer menu of the main screen and taps its rows. For each row it checks
 * which fragment goes into the right or middle pane, or which screen starts and with which URL or
 * package. toggleMenu is shared with other tests and takes any GenericActivity, so it also serves
 * the special-event screen. tap idles the main looper after each row, so the fragments or starts
 * the row posted can be seen.
 */
package com.talrimex.playboynow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrimex.playboynow.AppTestBase;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.profile.ProfileActivity;
import com.talrimex.playboynow.search.SearchFragment;
import com.talrimex.playboynow.settings.SettingsFragment;
import com.talrimex.playboynow.settings.SettingsSeriesFragment;
import com.talrimex.playboynow.specialEvent.SpecialEventActivity;

import org.junit.Test;

public class MenuTest extends AppTestBase {

    /**
     * Taps the top bar's menu button and waits for the drawer to settle open or closed. Robolectric
     * draws no frames, so each wait steps the drawer's slide as a frame's draw would.
     */
    static void toggleMenu(GenericActivity screen, boolean open) {
        // The same button opens and closes the menu, so the caller must know the current state:
        // the click flips it, and the wait then expects the state given by open.
        screen.findViewById(R.id.topBarRightButton).performClick();
        DrawerLayout drawer = screen.findViewById(R.id.drawerLayout);
        await("menu " + (open ? "open" : "closed"), () -> {
            drawer.computeScroll();
            // GravityCompat.END checks the drawer on the end side, where this menu is.
            return drawer.isDrawerOpen(GravityCompat.END) == open;
        });
    }

    private static void tap(MainActivity main, int id) {
        main.getMenuFragment().getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String webUrl(MainActivity main) {
        // getNextStartedActivity removes the intent it returns, so a later call cannot see the
        // same start again. A row that started nothing gives null and fails here.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("BUNDLE_WEBVIEW_URL");
    }

    private static String first(String path) {
        // The title of the first result in the stub's reply to the path, such as the first video
        // for "/videos".
        return stubGet(path).getAsJsonArray("results").get(0).getAsJsonObject().get("title").getAsString();
    }

    @Test
    public void menuOpensClosesAndItsRowsOpenTheirScreens() {
        MainActivity main = openFeed();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        toggleMenu(main, true);
        tap(main, R.id.settingsButton);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rightFragment) instanceof SettingsFragment);
        toggleMenu(main, false);
        // Closing the menu also takes the settings fragment out of the right pane.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.rightFragment) instanceof SettingsFragment);

        toggleMenu(main, true);
        tap(main, R.id.seriesButton);
        Fragment series = main.getSupportFragmentManager().findFragmentById(R.id.rightFragment);
        assertTrue(series instanceof SettingsSeriesFragment);
        toggleMenu(main, false);

        toggleMenu(main, true);
        tap(main, R.id.signInButton);
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tap(main, R.id.searchButton);
        // The search row closes the menu by itself and puts its fragment in the middle pane.
        await("menu closed", () -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.END);
        });
        Fragment middle = main.getSupportFragmentManager().findFragmentById(R.id.middleFragment);
        // The failure message shows which fragment is in the middle pane when it is not a search
        // fragment.
        assertTrue(String.valueOf(middle), middle instanceof SearchFragment);
    }

    @Test
    public void subscribeShopAndFollowOpenTheWebScreenOrTheInstalledApp() {
        MainActivity main = openFeed();
        toggleMenu(main, true);
        tap(main, R.id.subMagazineButton);
        assertEquals(server.baseUrl() + "/pages/subscribe", webUrl(main));
        tap(main, R.id.shopButton);
        assertEquals(server.baseUrl() + "/pages/shop", webUrl(main));

        tap(main, R.id.followTwitter);
        assertEquals(server.baseUrl() + "/pages/follow/twitter", webUrl(main));
        toggleMenu(main, false);

        // The resolve info makes the package manager report an activity of the social app's
        // package for a plain-text share; this is how the test has that app installed.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.katana.ShareActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        toggleMenu(main, true);
        tap(main, R.id.followFacebook);
        Intent app = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("com.facebook.katana", app.getPackage());
        // With the app present, the row opens a view of the stub's follow link inside that package
        // instead of the web screen.
        assertEquals("stubapp://follow/facebook", app.getDataString());
    }

    @Test
    public void categoryChosenOutsideTheMainScreenOpensThatCategory() {
        JsonObject event = JsonParser.parseString("{\"eventName\":\"Night Market Week\",\"slug\":\"night-market-week\","
                + "\"endPoint\":\"/events/night-market-week\",\"topBarIcon\":\"/images/night-market-icon-96x96.png\","
                + "\"feedCardURL\":\"/images/night-market-card-640x360.png\"}").getAsJsonObject();
        // The special event the stub serves in its config; SpecialEventActivity is started with it
        // in place.
        server.setConfig("specialEvent", event);
        SpecialEventActivity special = startFrom(new Intent(), SpecialEventActivity.class);
        toggleMenu(special, true);
        special.getMenuFragment().getView().findViewById(R.id.videosButton).performClick();
        MainActivity main = follow(special, MainActivity.class);
        // The number of videos the stub holds, which the feed must show in full.
        int videos = stubGet("/videos").getAsJsonArray("results").size();
        await("videos feed", () -> {
            MainContentFragment page = LiveUpdatesTest.page(main, 0);
            ListView list = page == null ? null : page.getPullToRefreshListView();
            // The page, its list and its adapter may not exist yet while the new screen builds its
            // pager, so each is checked for null. Rows are the adapter's count less headers and
            // footers: 12 items with one header and one footer are 10 videos.
            return list != null && list.getAdapter() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == videos;
        });
        // The first video's title shows somewhere on the screen.
        assertTrue(texts(main.getWindow().getDecorView()).contains(first("/videos")));
    }
}

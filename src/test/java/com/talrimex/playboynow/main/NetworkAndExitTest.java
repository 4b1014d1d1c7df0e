/*
 * Checks the main screen's connection banner and its confirm-before-exit popup. network sets the
 * active network that ConnectivityManager reports and then sends the connectivity broadcast, so
 * the app's receiver sees the new state; the tests read the banner's color and text after each
 * change. The back key first closes an open menu. After that it asks through a popup tagged
 * "deletePopupFragment", whose second button stays and whose OK button leaves.
 */
package com.talrimex.playboynow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.talrimex.playboynow.AppTestBase;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.launcher.LauncherActivity;
import com.talrimex.playboynow.profile.ProfileActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

public class NetworkAndExitTest extends AppTestBase {

    /** The system's connectivity broadcast with the network now up or down. */
    private static void network(MainActivity main, boolean connected) {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Sets a Wi-Fi network with subtype 0, marked available and connected or disconnected as
        // asked; it is set before the broadcast so the receiver reads the new state.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityChangeShowsRedThenGreenForOneAndAHalfSeconds() {
        MainActivity main = openFeed();
        TextView message = main.getWindow().getDecorView().findViewById(R.id.message);
        // The banner is the message's parent; its visibility and background are what change.
        View banner = (View) message.getParent();
        assertEquals(View.GONE, banner.getVisibility());

        network(main, false);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The background is read as a ColorDrawable, so the banner's color must be set as a plain
        // color.
        assertEquals(Color.RED, ((ColorDrawable) banner.getBackground()).getColor());
        assertEquals("No Internet Connection. Try again later.", message.getText().toString());

        network(main, true);
        assertEquals(Color.GREEN, ((ColorDrawable) banner.getBackground()).getColor());
        assertEquals("Internet Connection Established.", message.getText().toString());
        // 1400 ms after the change the banner still shows, and by 1600 ms it is gone, so the green
        // banner hides between the two, at the one and a half seconds of the test's name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void theScreenBackInFrontShowsTheBanner() {
        LauncherActivity launcher = launch(LauncherActivity.class, new Intent());
        await("main activity", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        // The main screen is built from the intent the launcher started, taken from the launcher's
        // queue.
        ActivityController<MainActivity> main = controller(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        ActivityController<ProfileActivity> profile = controller(ProfileActivity.class, new Intent());
        // The calls follow the order of going to another screen and back. Main pauses, profile is
        // created and resumed, and main stops. On return profile pauses, main restarts and
        // resumes, and only then is profile stopped and destroyed.
        main.pause();
        profile.setup();
        main.stop();
        profile.pause();
        main.restart().resume();
        profile.stop().destroy();

        network(main.get(), false);
        // The banner shows on the screen that came back to the front.
        assertNotNull(withText(main.get().getWindow().getDecorView(), "No Internet Connection. Try again later."));
    }

    @Test
    public void backAtTheRootAsksBeforeLeaving() {
        MainActivity main = openFeed();
        MenuTest.toggleMenu(main, true);
        // With the menu open, back only closes it.
        main.onBackPressed();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        await("menu closed", () -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.END);
        });
        assertNull(main.getSupportFragmentManager().findFragmentByTag("deletePopupFragment"));

        main.onBackPressed();
        // Runs posted work so the popup's fragment transaction has run before the popup is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupMessageFragment popup = (PopupMessageFragment) main.getSupportFragmentManager().findFragmentByTag("deletePopupFragment");
        assertTrue(texts(popup.getView()).toString(), texts(popup.getView()).contains("CONFIRM EXIT"));
        popup.getSecondButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second button keeps the app open and removes the popup.
        assertFalse(main.isFinishing());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("deletePopupFragment"));

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        popup = (PopupMessageFragment) main.getSupportFragmentManager().findFragmentByTag("deletePopupFragment");
        popup.getOKButton().performClick();
        // OK finishes the screen.
        assertTrue(main.isFinishing());
    }
}

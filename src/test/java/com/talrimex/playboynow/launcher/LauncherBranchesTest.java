/*
 * Robolectric tests of the launcher's start-up branches, each chosen by changing the stub server's
 * config or failure flag before LauncherActivity launches. popup waits for the launcher's popup
 * fragment under the tag deletePopupFragment. feed follows the launcher into MainActivity and
 * waits for the newest title, and storeLink reads the data URI of the next started activity. The
 * cases are forced and optional updates, a disabled app and a forced update found while the
 * launcher was stopped. They also cover a connection error with retry, the pacing of failing
 * background loads, and an existing sign-in that the server accepts or refuses.
 */
package com.talrimex.playboynow.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonPrimitive;
import com.talrimex.playboynow.AppTestBase;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.manager.ConfigManager;
import com.talrimex.playboynow.manager.ProfileManager;
import com.talrimex.playboynow.network.VolleySingleton;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

public class LauncherBranchesTest extends AppTestBase {

    private static PopupMessageFragment popup(LauncherActivity launcher) {
        await("launcher popup", () -> launcher.getSupportFragmentManager().findFragmentByTag("deletePopupFragment") != null);
        // The cast assumes the fragment under this tag is always a PopupMessageFragment.
        return (PopupMessageFragment) launcher.getSupportFragmentManager().findFragmentByTag("deletePopupFragment");
    }

    private static MainActivity feed(LauncherActivity launcher) {
        // peek leaves the intent on Robolectric's started-activity queue, so follow can still take
        // it.
        await("main activity", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        MainActivity main = follow(launcher, MainActivity.class);
        String newest = latestTitle(0);
        await("feed", () -> texts(main.getWindow().getDecorView()).contains(newest));
        return main;
    }

    private static String storeLink(LauncherActivity launcher) {
        // getNextStartedActivity removes the intent from the queue, so each started store link can
        // be read only once.
        return shadowOf(launcher).getNextStartedActivity().getDataString();
    }

    @Test
    public void forcedUpdateOpensTheStoreAndCloses() {
        server.setConfig("forceUpdate", new JsonPrimitive(true));
        LauncherActivity launcher = launch(LauncherActivity.class, new Intent());
        PopupMessageFragment popup = popup(launcher);
        // The first argument prints the popup's texts, so a failure shows what was on screen.
        assertTrue(texts(popup.getView()).toString(), texts(popup.getView()).contains("UPDATE REQUIRED"));
        // A forced update offers no skip button, unlike the optional update in the next test.
        assertFalse(texts(popup.getView()).contains("SKIP"));
        popup.getOKButton().performClick();
        assertEquals(server.baseUrl() + "/pages/store", storeLink(launcher));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void optionalUpdateOpensTheStoreOrSkipsToTheFeed() {
        server.setConfig("promptUpdate", new JsonPrimitive(true));
        LauncherActivity first = launch(LauncherActivity.class, new Intent());
        PopupMessageFragment popup = popup(first);
        assertTrue(texts(popup.getView()).toString(), texts(popup.getView()).contains("UPDATE AVAILABLE"));
        popup.getOKButton().performClick();
        assertEquals(server.baseUrl() + "/pages/store", storeLink(first));

        // The first launcher already started the store, so the skip path needs a fresh launch; its
        // popup's second button leads on to the feed.
        LauncherActivity second = launch(LauncherActivity.class, new Intent());
        popup(second).getSecondButton().performClick();
        feed(second);
    }

    @Test
    public void disabledAppShowsItsMessageAndOkFinishes() {
        server.setConfig("disableApp", new JsonPrimitive(true));
        LauncherActivity launcher = launch(LauncherActivity.class, new Intent());
        PopupMessageFragment popup = popup(launcher);
        assertTrue(texts(popup.getView()).toString(), texts(popup.getView()).contains(
                "The app is resting for maintenance. Please come back in a little while."));
        popup.getOKButton().performClick();
        assertTrue(launcher.isFinishing());
        // OK closes the launcher without starting the store or the feed.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void anUpdateDueWhileAwayShowsOnReturn() {
        server.setConfig("forceUpdate", new JsonPrimitive(true));
        // setup, pause and stop put the launcher in the background right away, so the config and
        // its update flag arrive while it is stopped.
        ActivityController<LauncherActivity> launcher = controller(LauncherActivity.class, new Intent()).setup().pause().stop();
        await("splash and config", () -> launcher.get().findViewById(R.id.spinner).getVisibility() == View.VISIBLE
                && ConfigManager.getInstance(launcher.get()).getConfigDTO() != null);
        // The popup is expected only after restart and resume bring the launcher back.
        launcher.restart().resume();
        assertTrue(texts(popup(launcher.get()).getView()).contains("UPDATE REQUIRED"));
    }

    @Test
    public void connectionErrorTryAgainReachesTheFeed() {
        server.setFailing(true);
        LauncherActivity launcher = launch(LauncherActivity.class, new Intent());
        PopupMessageFragment popup = popup(launcher);
        assertTrue(texts(popup.getView()).toString(), texts(popup.getView()).contains("CONNECTION ERROR"));
        assertTrue(texts(popup.getView()).contains("TRY AGAIN"));
        // Failures are switched off before the tap, so the request TRY AGAIN sends succeeds and
        // the launcher goes on to the feed.
        server.setFailing(false);
        popup.getOKButton().performClick();
        feed(launcher);
    }

    @Test
    public void otherCategoriesThatFailAreAskedAgainOnlyAfterAPause() throws InterruptedException {
        LauncherActivity launcher = launch(LauncherActivity.class, new Intent());
        await("main activity", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        // Failures start only after the launcher has handed off to MainActivity, so only the later
        // loads for other categories fail.
        server.setFailing(true);
        AtomicInteger asked = new AtomicInteger();
        // Counts every request that finishes on the shared Volley queue, failed ones included.
        VolleySingleton.getInstance(launcher).getRequestQueue().addRequestFinishedListener(request -> asked.incrementAndGet());
        // Forty steps of 50 ms of looper time with 20 ms real sleeps cover 2 s of looper time and
        // about 0.8 s of wall time; fewer than five requests in that span means a failed load is
        // not asked for again at once.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(asked + " requests", asked.get() < 5);
    }

    @Test
    public void signedInStartChecksTheAccountAndARefusalSignsOut() throws Exception {
        signedInBefore("ada@example.com");

        LauncherActivity accepted = launch(LauncherActivity.class, new Intent());
        // Taken off the started-activity queue, which all activities share, so that the next
        // launch is followed only once it has checked the account.
        await("main activity", () -> shadowOf(accepted).getNextStartedActivity() != null);
        assertTrue(ProfileManager.getInstance(accepted).isSignedIn());
        // The initials come from the profile of the account created as Ada Reader, so AR shows the
        // stored token was accepted.
        assertEquals("AR", ProfileManager.getInstance(accepted).getProfileDTO().initials);

        // After server.reset, the next launch's account check is expected to be refused; the
        // launcher must still reach the feed, now signed out.
        server.reset();
        LauncherActivity refused = launch(LauncherActivity.class, new Intent());
        feed(refused);
        assertFalse(ProfileManager.getInstance(refused).isSignedIn());
    }

    /**
     * An app that was installed and signed in before this start: a new unverified email account
     * "Ada Reader" on the stub, its token stored as a sign-in stores it.
     */

    static void signedInBefore(String email) throws Exception {
        // The account is created first so that returningUser can sign in with the same email and
        // password.
        createAccount("Ada", "Reader", email, "Secret1!");
        returningUser(email, "Secret1!");
    }
}

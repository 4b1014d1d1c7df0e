/*
 * Drives the settings panel of MainActivity under Robolectric: each test starts the app with
 * startApp, opens the panel from the menu's settings button, and then checks one path out of it.
 * The push toggle is checked in two places: the app's shared preferences and the Welmelio user
 * attributes. Leaving the panel, by its own back button or by the activity's back key, must leave
 * the menu counter at 0. The link rows are checked through the intents they start, a SupportKit
 * log line, and the URL and header the legal page's WebView loads.
 */
package com.talrimex.playboynow.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.profile.AccountTestBase;
import com.welmelio.sdk.Welmelio;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class SettingsTest extends AccountTestBase {

    /**
     * The tests drive the lifecycle through this controller, for example pause().resume() after
     * each row that starts another activity.
     */
    private ActivityController<MainActivity> main;
    /**
     * Root view of the SettingsFragment found after the menu click; every test looks up its rows
     * under it.
     */
    private View settings;

    @Before
    public void openSettingsFromMenu() {
        main = startApp();
        main.get().getMenuFragment().getView().findViewById(R.id.settingsButton).performClick();
        // The click need not add the fragment at once, so the test polls the fragment manager
        // before reading its view.
        await("settings panel", () -> find(main.get().getSupportFragmentManager(), SettingsFragment.class) != null);
        settings = find(main.get().getSupportFragmentManager(), SettingsFragment.class).getView();
    }

    @Test
    public void pushToggleVersionAndBack() {
        settings.findViewById(R.id.pushNotificationsToggle).performClick();
        // The preference defaults to true when missing, so a false value here proves the first
        // click wrote it.
        assertFalse(main.get().getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE).getBoolean("SHARE_PREFERENCE_PUSH_NOTIFICATION", true));
        // The opt-out attribute is the inverse of the toggle and is stored as the string "true" or
        // "false".
        assertEquals("true", Welmelio.getInstance().getUserAttributes().get("push_notification_opt_out"));
        settings.findViewById(R.id.pushNotificationsToggle).performClick();
        assertEquals("false", Welmelio.getInstance().getUserAttributes().get("push_notification_opt_out"));
        assertEquals("VERSION 1.0", ((TextView) settings.findViewById(R.id.appVersion)).getText().toString());

        settings.findViewById(R.id.backButton).performClick();
        await("panel closes", () -> find(main.get().getSupportFragmentManager(), SettingsFragment.class) == null);
        // Opening and closing settings must not change the menu counter.
        assertEquals(0, main.get().getMenuCounter());
    }

    @Test
    public void backClosesSettingsAfterTheLegalPageWithoutLeavingItCounted() {
        settings.findViewById(R.id.legalAndPrivacy).performClick();
        await("legal page", () -> find(main.get().getSupportFragmentManager(), SettingsWebViewFragment.class) != null);
        find(main.get().getSupportFragmentManager(), SettingsWebViewFragment.class).getView().findViewById(R.id.backButton).performClick();
        await("legal page closes", () -> find(main.get().getSupportFragmentManager(), SettingsWebViewFragment.class) == null);
        // The activity's back key is used here instead of the panel's button, so the same counter
        // rule is checked on that path after the legal page closed.
        main.get().onBackPressed();
        await("settings closes", () -> find(main.get().getSupportFragmentManager(), SettingsFragment.class) == null);
        assertEquals(0, main.get().getMenuCounter());
    }

    @Test
    public void supportLegalRateAndShare() {
        settings.findViewById(R.id.feedbackAndSupport).performClick();
        // Support is observed only through this log line; no started intent is checked for it.
        assertTrue(ShadowLog.getLogsForTag("SupportKit").stream().anyMatch(l -> l.msg.equals("ConversationActivity.show")));
        // Brings the activity back to the foreground before the next row is tapped.
        main.pause().resume();

        settings.findViewById(R.id.rateTheApp).performClick();
        // getNextStartedActivity removes the intent it returns, so each row's check reads only the
        // activity that row started.
        assertEquals("market://details?id=" + main.get().getPackageName(), shadowOf(main.get()).getNextStartedActivity().getDataString());
        main.pause().resume();

        settings.findViewById(R.id.shareTheApp).performClick();
        // The share row starts a chooser whose EXTRA_INTENT holds the real share intent, so
        // subject and text are read from that inner intent.
        Intent share = shadowOf(main.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Have a look at Lantern", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I think you will like the Lantern app.", share.getStringExtra(Intent.EXTRA_TEXT));
        main.pause().resume();

        settings.findViewById(R.id.legalAndPrivacy).performClick();
        await("legal page", () -> find(main.get().getSupportFragmentManager(), SettingsWebViewFragment.class) != null);
        WebView web = find(main.get().getSupportFragmentManager(), SettingsWebViewFragment.class).getWebView();
        // The legal page is built on the test server's base URL, not on a fixed host.
        assertEquals(server.baseUrl() + "/pages/privacy-policy", shadowOf(web).getLastLoadedUrl());
        String auth = shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization");
        // Only the Basic scheme and base64 characters are checked, not the credentials; on failure
        // the header itself is the assertion message.
        assertTrue(auth, auth.matches("Basic [A-Za-z0-9+/=]+"));
    }
}

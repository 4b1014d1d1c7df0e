/*
 * Checks the rating prompt, which is driven by counters in the app's "Playboy NOW" shared
 * preferences. Setup writes those counters before the app starts so the prompt appears. rate()
 * submits a star value and returns the follow-up store prompt, if any. Four or five stars lead to
 * the store prompt and 3.5 does not. "Remind me later" and "No thanks" each leave their own marks
 * in the preferences.
 */
package com.talrimex.playboynow.ratingprompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.profile.AccountTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RatingPromptTest extends AccountTestBase {

    private SharedPreferences prefs;
    private MainActivity main;
    private RatingPromptFragment prompt;

    /** The fifth open of this version shows the prompt over the feed. */
    @Before
    public void fifthAppOpen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);
        // The stored version is read from the package manager, so it equals the running app's
        // version name. The open counter is set straight to 5 and committed before startApp runs.
        prefs.edit().putString("SHARE_PREFERENCE_APP_VERSION", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName)
                .putInt("SHARE_PREFERENCE_APP_OPEN_COUNTER", 5).commit();
        main = startApp().get();
        prompt = find(main.getSupportFragmentManager(), RatingPromptFragment.class);
        assertTrue(prompt.getDialog().isShowing());
    }

    /**
     * The result comes from find, so it is null when no store prompt was added.
     * threeStarsSkipStorePrompt relies on that null.
     */
    private RatingAppStorePromptFragment rate(float stars) {
        ((RatingBar) prompt.getView().findViewById(R.id.rating)).setRating(stars);
        prompt.getView().findViewById(R.id.submit).performClick();
        // The rating prompt must be removed before the search, so the store prompt is found only
        // after the first one has closed.
        await("prompt closes", () -> !prompt.isAdded());
        return find(main.getSupportFragmentManager(), RatingAppStorePromptFragment.class);
    }

    @Test
    public void fourStarsThenStorePromptYesOpensStore() {
        RatingAppStorePromptFragment store = rate(4f);
        // Doubling the dialog's width and comparing it to the window's shows the store prompt
        // covers at least half the screen. The next check keeps the Yes label on one line.
        assertTrue(store.getDialog().getWindow().getDecorView().getWidth() * 2 >= main.getWindow().getDecorView().getWidth());
        assertEquals(1, ((TextView) store.getView().findViewById(R.id.yes)).getLineCount());
        store.getView().findViewById(R.id.yes).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), opened.getDataString());
        await("store prompt closes", () -> !store.isAdded());
    }

    @Test
    public void storePromptNoThanksCloses() {
        RatingAppStorePromptFragment store = rate(5f);
        store.getView().findViewById(R.id.no).performClick();
        await("store prompt closes", () -> !store.isAdded());
        // "No thanks" closes the prompt without starting any activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void threeStarsSkipStorePrompt() {
        // 3.5 stars falls below the level at which 4 and 5 lead to the store prompt.
        assertNull(rate(3.5f));
    }

    @Test
    public void remindMeLaterResetsCounters() {
        prompt.getView().findViewById(R.id.remind).performClick();
        await("prompt closes", () -> !prompt.isAdded());
        // "Remind me later" moves the open counter from 5 to 11, sets the content-view counter to
        // 1 and sets the remind flag.
        assertEquals(11, prefs.getInt("SHARE_PREFERENCE_APP_OPEN_COUNTER", 0));
        assertEquals(1, prefs.getInt("SHARE_PREFERENCE_RATING_PROMPT_CONTENT_VIEW_COUNTER", 0));
        assertTrue(prefs.getBoolean("RATING_PROMPT_REMIND_ME_LATER", false));
    }

    @Test
    public void noThanksStopsLaterPrompts() {
        prompt.getView().findViewById(R.id.skip).performClick();
        await("prompt closes", () -> !prompt.isAdded());
        // Even with the counter set to 10 and a new main activity started, the earlier "No thanks"
        // keeps the prompt away.
        prefs.edit().putInt("SHARE_PREFERENCE_APP_OPEN_COUNTER", 10).commit();
        MainActivity again = controller(MainActivity.class, new Intent()).setup().get();
        assertNull(find(again.getSupportFragmentManager(), RatingPromptFragment.class));
    }
}

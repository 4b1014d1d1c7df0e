/*
 * Checks the popups MainActivity shows on opening, driven by counters kept in the app's private
 * shared preferences: the welcome message on a first run, the email sign-up on the third open and
 * the rating prompt on later opens or after enough content views. Each later open is set up by
 * writing the stored version and the open counter before launching. A test therefore runs
 * startMain once for the first run and then calls open with the counter it needs.
 */
package com.talrimex.playboynow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.talrimex.playboynow.AppTestBase;
import com.talrimex.playboynow.emailSignUp.EmailSignUpFragment;
import com.talrimex.playboynow.generic.PopupFragment;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.profile.ProfileActivity;
import com.talrimex.playboynow.ratingprompt.RatingPromptFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FirstRunTest extends AppTestBase {

    /**
     * The tests read the counters from this file and write them into it before each launch; edits
     * use commit, so a value is stored before the next launch reads it.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);
    }

    private static MainActivity startMain() {
        MainActivity main = startFrom(new Intent(), MainActivity.class);
        // Runs the work the start posted to the main looper, so the popups it adds can be found
        // right after.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A later open of the installed app: its version stored and the open counter at count. */
    private static MainActivity open(int count) {
        prefs().edit().putString("SHARE_PREFERENCE_APP_VERSION", "1.0").putInt("SHARE_PREFERENCE_APP_OPEN_COUNTER", count).commit();
        MainActivity main = launch(MainActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Fragment popup(MainActivity main) {
        // Null when no popup was added under this tag, which the tests use to assert that an open
        // shows nothing.
        return main.getSupportFragmentManager().findFragmentByTag("popup");
    }

    @Test
    public void firstRunWelcomesAndOkOpensTheProfileScreen() {
        MainActivity main = startMain();
        PopupMessageFragment welcome = (PopupMessageFragment) main.getSupportFragmentManager().findFragmentByTag("popupMessageFragment");
        assertTrue(texts(welcome.getView()).toString(), texts(welcome.getView()).contains("Welcome to PlayboyNOW!"));
        welcome.getOKButton().performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, prefs().getInt("SHARE_PREFERENCE_APP_OPEN_COUNTER", 0));
    }

    @Test
    public void thirdOpenShowsTheEmailSignUpOnceAndNoRatingPrompt() {
        startMain();
        MainActivity third = open(3);
        assertTrue(popup(third) instanceof PopupFragment);
        assertTrue(popup(third).getChildFragmentManager().getFragments().get(0) instanceof EmailSignUpFragment);
        // On the third open the sign-up replaces the welcome message rather than appearing beside
        // it.
        assertNull(third.getSupportFragmentManager().findFragmentByTag("popupMessageFragment"));

        // The same counter of 3 shows nothing the second time. Since open sets the counter to 3
        // again, what keeps the sign-up to one showing is state other than the open counter.
        assertNull(popup(open(3)));
    }

    @Test
    public void ratingPromptFollowsTheOpenAndViewCounters() {
        startMain();
        // Counter 4 shows no rating prompt, while 5 and 20 both do, so the prompt is not tied to
        // one exact count.
        assertNull(popup(open(4)));
        assertTrue(popup(open(5)) instanceof RatingPromptFragment);
        assertTrue(popup(open(20)) instanceof RatingPromptFragment);

        // A content view counter of 11 brings the prompt even at open count 4, which showed none
        // above.
        prefs().edit().putInt("SHARE_PREFERENCE_RATING_PROMPT_CONTENT_VIEW_COUNTER", 11).commit();
        assertTrue(popup(open(4)) instanceof RatingPromptFragment);
        // The skip flag wins over both counters: the view counter is still 11 and the open counter
        // is 5.
        prefs().edit().putBoolean("RATING_PROMPT_SKIP", true).commit();
        assertFalse(popup(open(5)) instanceof RatingPromptFragment);
    }
}

/*
 * Covers a returning user whose email is not yet verified. In setup, tapping the menu row shows a
 * "CONFIRM YOUR EMAIL" popup in the menu fragment's child manager. Tests either resend the
 * confirmation, verify on the server and watch the bow tie icon change after a pause and resume,
 * or sign out through the popup's second button.
 */
package com.talrimex.playboynow.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.manager.ProfileManager;
import com.talrimex.playboynow.settings.GenericMenuFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class VerifyEmailTest extends AccountTestBase {

    private ActivityController<MainActivity> main;
    private GenericMenuFragment menu;

    @Before
    public void unverifiedUserTapsMenuRow() throws Exception {
        createAccount("Eve", "Gray", "eve@example.com", "Secret1!");
        // Unlike the account tests, the email is never verified, so the signed-in user stays
        // unverified.
        returningUser("eve@example.com", "Secret1!");
        main = startApp();
        menu = main.get().getMenuFragment();
        menu.getView().findViewById(R.id.signInButton).performClick();
        await("confirm popup", () -> dialogTexts(menu.getChildFragmentManager(), "popupMessageFragment").contains("CONFIRM YOUR EMAIL"));
    }

    private PopupMessageFragment popup() {
        // Looks up the popup again on every call, so this returns null once the popup has been
        // removed.
        return (PopupMessageFragment) menu.getChildFragmentManager().findFragmentByTag("popupMessageFragment");
    }

    /**
     * Returns the drawable resource the bow tie image was created from, taken from its shadow, so
     * tests can compare it with R.drawable ids.
     */
    private int bowTie() {
        return shadowOf(((ImageView) menu.getView().findViewById(R.id.signInBowTie)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void resendThenVerifiedShowsPlainBowTie() {
        // The greeting shows even while unverified: Eve Gray gives "EG".
        assertEquals("HI, EG!", ((TextView) menu.getView().findViewById(R.id.signInButton)).getText().toString());
        // While unverified, the icon is the notification version of the bow tie.
        assertEquals(R.drawable.bow_tie_notification, bowTie());
        assertEquals("RESEND CONFIRMATION", popup().getOKButton().getText().toString());
        popup().getOKButton().performClick();
        await("popup closes", () -> popup() == null);

        server.verifyEmail("eve@example.com");
        // Pausing and resuming main makes the menu re-check the profile and switch to the plain
        // bow tie.
        main.pause().resume();
        await("plain bow tie", () -> bowTie() == R.drawable.bow_tie);
    }

    @Test
    public void signOutFromPopup() {
        assertEquals(View.VISIBLE, popup().getSecondButton().getVisibility());
        popup().getSecondButton().performClick();
        // Signing out through the second button takes effect during the click, and the row reverts
        // to "SIGN IN" right away.
        assertFalse(ProfileManager.getInstance(main.get()).isSignedIn());
        assertEquals("SIGN IN", ((TextView) menu.getView().findViewById(R.id.signInButton)).getText().toString());
    }
}

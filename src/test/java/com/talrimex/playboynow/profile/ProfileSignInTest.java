/*
 * Drives email sign-in from the menu row. A wrong password first brings up an error popup and
 * leaves the progress bar hidden once that popup is dismissed. The right password then stores the
 * profile, marks the user signed in and closes the profile screen. Back on main, the menu row
 * greets the user by their initials.
 */
package com.talrimex.playboynow.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.manager.ProfileManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ProfileSignInTest extends AccountTestBase {

    @Test
    public void signInFromMenuRowStoresProfileAndGreets() {
        createAccount("Ann", "Lee", "ann@example.com", "Secret1!");
        ActivityController<MainActivity> main = startApp();
        ProfileActivity profile = openProfile(main.get());
        main.pause();
        View page = find(profile.getSupportFragmentManager(), ProfileSignInFragment.class).getView();
        // The cover stays over the sign-in button until both the email and the password are
        // filled.
        View cover = page.findViewById(R.id.signInButtonCover);

        type(page, R.id.emailEditText, "ann@example.com");
        assertEquals(View.VISIBLE, cover.getVisibility());
        type(page, R.id.passwordEditText, "Wrong1!x");
        assertEquals(View.GONE, cover.getVisibility());
        page.findViewById(R.id.signInButton).performClick();
        // The server's refusal appears as a popup on the profile activity's manager under the tag
        // "popupMessageFragment".
        await("error popup", () -> dialogTexts(profile.getSupportFragmentManager(), "popupMessageFragment")
                .contains("The email or password is incorrect."));
        ((PopupMessageFragment) profile.getSupportFragmentManager().findFragmentByTag("popupMessageFragment")).getOKButton().performClick();
        assertEquals(View.GONE, profile.getProgressBar().getVisibility());

        // The email field keeps its text from the failed attempt; only the password is replaced.
        type(page, R.id.passwordEditText, "Secret1!");
        page.findViewById(R.id.signInButton).performClick();
        // The profile screen finishing is the signal that sign-in has completed.
        await("profile closes", profile::isFinishing);
        assertEquals("ann@example.com", ProfileManager.getInstance(profile).getProfileDTO().email);
        assertTrue(ProfileManager.getInstance(profile).isSignedIn());
        main.resume();
        // The greeting is built from the account's names: Ann Lee gives "AL".
        assertEquals("HI, AL!", ((TextView) main.get().getMenuFragment().getView().findViewById(R.id.signInButton)).getText().toString());
    }
}

/*
 * Follows a first launch. The welcome popup's OK button leads to the profile screen, and its
 * sign-up page creates an email account. That account starts unverified and is recorded as the
 * SDK's logged-in user. Dismissing the result popup closes the profile screen.
 */
package com.talrimex.playboynow.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.manager.ProfileManager;
import com.welmelio.sdk.Welmelio;

import org.junit.Test;

public class ProfileSignUpTest extends AccountTestBase {

    @Test
    public void signUpFromWelcomePopupCreatesUnverifiedAccount() {
        MainActivity main = startApp().get();
        PopupMessageFragment welcome = (PopupMessageFragment) main.getSupportFragmentManager().findFragmentByTag("popupMessageFragment");
        assertTrue(texts(welcome.getView()).contains("Welcome to PlayboyNOW!"));
        welcome.getOKButton().performClick();
        // follow picks up the activity that the OK click started and returns it as a
        // ProfileActivity.
        ProfileActivity profile = follow(main, ProfileActivity.class);
        profile.findViewById(R.id.signUpText).performClick();
        View page = find(profile.getSupportFragmentManager(), ProfileSignUpFragment.class).getView();
        View cover = page.findViewById(R.id.signUpButtonCover);

        type(page, R.id.firstNameEditText, "Bea");
        type(page, R.id.lastNameEditText, "Moss");
        type(page, R.id.emailEditText, "bea@example.com");
        // A password of only lowercase letters and digits keeps the cover visible. Replacing it
        // with one that has a capital and a symbol clears the cover.
        type(page, R.id.passwordEditText, "secret12");
        assertEquals(View.VISIBLE, cover.getVisibility());
        type(page, R.id.passwordEditText, "Secret1!");
        assertEquals(View.GONE, cover.getVisibility());
        page.findViewById(R.id.signUpButton).performClick();

        await("welcome popup", () -> dialogTexts(profile.getSupportFragmentManager(), "popupMessageFragment").contains("WELCOME!"));
        // Email sign-up leaves the account unverified until the address is confirmed.
        assertFalse(ProfileManager.getInstance(profile).getProfileDTO().verified);
        // The SDK singleton must report the same email, so sign-up logs in there too, not only in
        // ProfileManager.
        assertEquals("bea@example.com", Welmelio.getInstance().getLoggedInUser().get("email"));
        ((PopupMessageFragment) profile.getSupportFragmentManager().findFragmentByTag("popupMessageFragment")).getOKButton().performClick();
        // OK on the welcome popup finishes the profile activity at once.
        assertTrue(profile.isFinishing());
    }
}

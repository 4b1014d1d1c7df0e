/*
 * Checks the forgot-password screen reached from the sign-in screen. The cover over the reset
 * button follows the email's form. An unknown email gets a refusal popup and the created account's
 * email gets the mail popup. A reply that arrives after the screen was recreated does not crash
 * the app.
 */
package com.talrimex.playboynow.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.main.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ProfileForgotPasswordTest extends AccountTestBase {

    @Test
    public void forgotPasswordSendsMailOrShowsRefusal() {
        createAccount("Cy", "Dale", "cy@example.com", "Secret1!");
        ProfileActivity profile = openProfile(startApp().get());
        find(profile.getSupportFragmentManager(), ProfileSignInFragment.class).getView().findViewById(R.id.forgotPasswordButton).performClick();
        await("forgot password screen", () -> find(profile.getSupportFragmentManager(), ProfileForgotPasswordFragment.class) != null);
        ProfileForgotPasswordFragment forgot = find(profile.getSupportFragmentManager(), ProfileForgotPasswordFragment.class);
        View page = forgot.getView();
        View cover = page.findViewById(R.id.resetPasswordButtonCover);

        type(page, R.id.emailEditText, "nobody@example");
        // The cover stays shown for an address with no domain suffix and goes once one is added.
        assertEquals(View.VISIBLE, cover.getVisibility());
        type(page, R.id.emailEditText, "nobody@example.com");
        assertEquals(View.GONE, cover.getVisibility());
        page.findViewById(R.id.resetPasswordButton).performClick();
        // The refusal is shown under the activity's fragment manager, while the mail popup below
        // is shown under the fragment's child manager.
        await("refusal", () -> dialogTexts(profile.getSupportFragmentManager(), "popupMessageFragment")
                .contains("No account was found for this email."));

        type(page, R.id.emailEditText, "cy@example.com");
        page.findViewById(R.id.resetPasswordButton).performClick();
        await("mail popup", () -> dialogTexts(forgot.getChildFragmentManager(), "popupMessageFragment").contains("YOU'VE GOT MAIL!"));
        // The progress bar is hidden again once the reply is handled.
        assertEquals(View.GONE, profile.getProgressBar().getVisibility());
    }

    @Test
    public void mailSentAfterTheScreenTurnedIsNoCrash() {
        createAccount("Cy", "Dale", "cy@example.com", "Secret1!");
        MainActivity main = startApp().get();
        main.getMenuFragment().getView().findViewById(R.id.signInButton).performClick();
        // The screen is built under its own controller so it can be recreated.
        ActivityController<ProfileActivity> profile = controller(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        find(profile.get().getSupportFragmentManager(), ProfileSignInFragment.class).getView().findViewById(R.id.forgotPasswordButton).performClick();
        await("forgot password screen", () -> find(profile.get().getSupportFragmentManager(), ProfileForgotPasswordFragment.class) != null);
        View page = find(profile.get().getSupportFragmentManager(), ProfileForgotPasswordFragment.class).getView();
        type(page, R.id.emailEditText, "cy@example.com");
        // The click sends the request while the server holds its reply, and recreate runs before
        // the reply is released, so the reply reaches a rebuilt screen; the test passes if
        // handling it throws nothing.
        whileServerWaits("forgotPassword", () -> {
            page.findViewById(R.id.resetPasswordButton).performClick();
            profile.recreate();
        });
    }
}

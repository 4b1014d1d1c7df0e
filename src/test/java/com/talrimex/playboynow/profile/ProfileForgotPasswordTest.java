package com.talrimex.playboynow.profile;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.talrimex.playboynow.R;

import org.junit.Test;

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
        assertEquals(View.VISIBLE, cover.getVisibility());
        type(page, R.id.emailEditText, "nobody@example.com");
        assertEquals(View.GONE, cover.getVisibility());
        page.findViewById(R.id.resetPasswordButton).performClick();
        await("refusal", () -> dialogTexts(profile.getSupportFragmentManager(), "popupMessageFragment")
                .contains("No account was found for this email."));

        type(page, R.id.emailEditText, "cy@example.com");
        page.findViewById(R.id.resetPasswordButton).performClick();
        await("mail popup", () -> dialogTexts(forgot.getChildFragmentManager(), "popupMessageFragment").contains("YOU'VE GOT MAIL!"));
        assertEquals(View.GONE, profile.getProgressBar().getVisibility());
    }
}

/*
 * Covers social sign-in. Facebook is tested on both the sign-in and sign-up pages. Google goes out
 * through a browser intent and comes back through a redirect that reopens ProfileActivity. Every
 * path ends when the profile activity finishes, and the stored ProfileDTO flags are read after
 * that.
 */
package com.talrimex.playboynow.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ProfileDTO;
import com.talrimex.playboynow.manager.ProfileManager;
import com.talrimex.playboynow.util.Constants;

import org.junit.Test;

public class ProfileSocialTest extends AccountTestBase {

    /**
     * Each call starts a new main activity and opens a new profile screen from it.
     */
    private ProfileActivity openSignInUp() {
        return openProfile(startApp().get());
    }

    /**
     * The DTO is read only once the activity has finished, because only then has the sign-in been
     * stored.
     */
    private static ProfileDTO signedInProfile(ProfileActivity profile) {
        await("profile closes", profile::isFinishing);
        return ProfileManager.getInstance(profile).getProfileDTO();
    }

    @Test
    public void facebookSignInOnSignInPage() {
        ProfileActivity profile = openSignInUp();
        find(profile.getSupportFragmentManager(), ProfileSignInFragment.class).getView().findViewById(R.id.facebookButton).performClick();
        assertTrue(signedInProfile(profile).is_facebook);
    }

    @Test
    public void facebookSignUpOnSignUpPage() {
        ProfileActivity profile = openSignInUp();
        profile.findViewById(R.id.signUpText).performClick();
        Fragment page = find(profile.getSupportFragmentManager(), ProfileSignUpFragment.class);
        page.getView().findViewById(R.id.facebookButton).performClick();
        ProfileDTO dto = signedInProfile(profile);
        assertTrue(dto.is_facebook);
        // Unlike email sign-up, a Facebook sign-up produces an already verified profile.
        assertTrue(dto.verified);

        // After signing out, a Facebook sign-in on the sign-in page finds the account that the
        // sign-up created, so the emails match.
        ProfileManager.getInstance(profile).signOut();
        ProfileActivity again = openSignInUp();
        find(again.getSupportFragmentManager(), ProfileSignInFragment.class).getView().findViewById(R.id.facebookButton).performClick();
        assertEquals(dto.email, signedInProfile(again).email);
    }

    @Test
    public void googleSignInThroughCustomTabAndRedirect() {
        ProfileActivity profile = openSignInUp();
        find(profile.getSupportFragmentManager(), ProfileSignInFragment.class).getView().findViewById(R.id.googleButton).performClick();
        // The Google button does not sign in within the app. It starts a VIEW intent to the OAuth
        // authorization page and finishes the profile activity.
        Intent tab = shadowOf(profile).getNextStartedActivity();
        Uri page = tab.getData();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("/o/oauth2/auth", page.getPath());
        // The state parameter carries GOOGLE_SIGN_IN_VERIFIER, and the redirect built below echoes
        // it back.
        assertEquals(Constants.GOOGLE_SIGN_IN_VERIFIER, page.getQueryParameter("state"));
        assertTrue(profile.isFinishing());

        // The redirect is built as the provider would send it: the page's redirect_uri plus a code
        // and the same state.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getQueryParameter("redirect_uri")
                + "?code=four-two&state=" + page.getQueryParameter("state")));
        // resolveActivity shows that the manifest routes this URI to ProfileActivity.
        assertEquals(ProfileActivity.class.getName(),
                profile.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        // The class is set explicitly so the controller can create the activity from the intent.
        redirect.setClass(profile, ProfileActivity.class);
        ProfileActivity back = controller(ProfileActivity.class, redirect).setup().get();
        assertTrue(signedInProfile(back).is_google);
    }
}

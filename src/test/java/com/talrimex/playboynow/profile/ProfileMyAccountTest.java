/*
 * Exercises the signed-in account page of the profile screen against the test server: editing and
 * saving names, changing the password, signing out, deleting the account, and a delete that fails
 * while the screen is recreated. The setup creates an account, verifies it, stores it as the
 * returning user, starts the app and opens the profile screen. Every test then begins from the
 * ProfileMyAccountFragment found there. Outcomes are read back from ProfileManager's stored
 * profile, from popups looked up by tag, and from whether signsIn still succeeds against the
 * server.
 */
package com.talrimex.playboynow.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.manager.ProfileManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ProfileMyAccountTest extends AccountTestBase {

    /**
     * Kept as a controller, not an activity, so tests can resume it after the profile screen
     * closes and then read the menu row.
     */
    private ActivityController<MainActivity> main;
    private ProfileActivity profile;
    private ProfileMyAccountFragment account;

    @Before
    public void openMyAccount() throws Exception {
        createAccount("Dee", "Fox", "dee@example.com", "Secret1!");
        server.verifyEmail("dee@example.com");
        returningUser("dee@example.com", "Secret1!");
        main = startApp();
        profile = openProfile(main.get());
        // The profile activity now covers main, so main is paused. Tests that check the menu
        // resume it first.
        main.pause();
        account = find(profile.getSupportFragmentManager(), ProfileMyAccountFragment.class);
    }

    @Test
    public void namesEditableAndSavedWhenChanged() {
        View page = account.getView();
        View cover = page.findViewById(R.id.saveChangesButtonCover);
        assertTrue(page.findViewById(R.id.firstNameEditText).isEnabled());
        // Only the names are editable here; the email field is disabled.
        assertFalse(page.findViewById(R.id.emailEditText).isEnabled());
        // Typing the last name it already has leaves the save cover visible, so nothing counts as
        // changed. Changing the first name to "Dina" is what removes the cover.
        type(page, R.id.lastNameEditText, "Fox");
        assertEquals(View.VISIBLE, cover.getVisibility());
        type(page, R.id.firstNameEditText, "Dina");
        assertEquals(View.GONE, cover.getVisibility());
        page.findViewById(R.id.saveChangesButton).performClick();
        // Initials come from the stored names: Dina Fox gives "DF". Checking them together with
        // first_name shows the saved profile was refreshed, not just the text field.
        await("saved names", () -> "DF".equals(ProfileManager.getInstance(profile).getProfileDTO().initials)
                && "Dina".equals(ProfileManager.getInstance(profile).getProfileDTO().first_name));
        // The progress bar must be hidden again once saving has finished.
        assertEquals(View.GONE, profile.getProgressBar().getVisibility());
    }

    @Test
    public void changePasswordChecksCurrentOneOnServer() {
        account.getView().findViewById(R.id.changePasswordButton).performClick();
        // The dialog is added to the account fragment's child manager under the tag "popup" some
        // time after the click, so the test waits before casting it.
        await("password dialog", () -> account.getChildFragmentManager().findFragmentByTag("popup") != null);
        ProfileUpdatePasswordFragment dialog = (ProfileUpdatePasswordFragment) account.getChildFragmentManager().findFragmentByTag("popup");
        View form = dialog.getView();
        type(form, R.id.passwordCurrent, "Guess1!x");
        type(form, R.id.passwordEditText, "Better2@");
        type(form, R.id.passwordConfirmEditText, "Better2@");
        // The cover is gone once all three fields are filled and the new password matches its
        // confirmation.
        assertEquals(View.GONE, form.findViewById(R.id.updateButtonCover).getVisibility());
        form.findViewById(R.id.updateButton).performClick();
        // The server's refusal of the wrong current password appears in a popup on the profile
        // activity's own manager, not on the dialog's.
        await("refusal", () -> dialogTexts(profile.getSupportFragmentManager(), "popupMessageFragment")
                .contains("The current password is incorrect."));

        // The same dialog is reused: only the current password is corrected, and the new password
        // and its confirmation stay as typed.
        type(form, R.id.passwordCurrent, "Secret1!");
        form.findViewById(R.id.updateButton).performClick();
        // On success the popup appears in the dialog's child manager instead.
        await("password popup", () -> dialogTexts(dialog.getChildFragmentManager(), "popupMessageFragment").contains("PASSWORD!"));
        // The server now accepts the new password, which proves the change reached it.
        assertTrue(signsIn("dee@example.com", "Better2@"));
    }

    @Test
    public void signOutClosesAndMenuRowSaysSignIn() {
        account.getView().findViewById(R.id.signOutButton).performClick();
        // Sign-out finishes the profile activity during the click itself, so no wait is needed.
        assertTrue(profile.isFinishing());
        assertFalse(ProfileManager.getInstance(profile).isSignedIn());
        // Main is resumed so the menu redraws the row for a signed-out user.
        main.resume();
        assertEquals("SIGN IN", ((TextView) main.get().getMenuFragment().getView().findViewById(R.id.signInButton)).getText().toString());
    }

    @Test
    public void deleteAccountAfterConfirmation() {
        account.getView().findViewById(R.id.deleteAccountButton).performClick();
        // Delete asks for confirmation first. The popup tag "deletePopupFragment" is used both for
        // that question and for the later result.
        await("confirmation", () -> dialogTexts(account.getChildFragmentManager(), "deletePopupFragment").contains("ARE YOU SURE?"));
        ((PopupMessageFragment) account.getChildFragmentManager().findFragmentByTag("deletePopupFragment")).getOKButton().performClick();
        await("deleted popup", () -> dialogTexts(account.getChildFragmentManager(), "deletePopupFragment").contains("ACCOUNT!"));
        assertFalse(ProfileManager.getInstance(profile).isSignedIn());
        // The account is gone on the server as well as locally, because its old credentials no
        // longer sign in.
        assertFalse(signsIn("dee@example.com", "Secret1!"));
    }

    @Test
    public void deleteFailingAfterTheScreenTurnedIsNoCrash() {
        main.resume();
        // The row opens a second profile activity. It is built from the intent main actually
        // started, so its fragment is not the one found in setup.
        main.get().getMenuFragment().getView().findViewById(R.id.signInButton).performClick();
        ActivityController<ProfileActivity> screen = controller(ProfileActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        ProfileMyAccountFragment page = find(screen.get().getSupportFragmentManager(), ProfileMyAccountFragment.class);
        page.getView().findViewById(R.id.deleteAccountButton).performClick();
        await("confirmation", () -> dialogTexts(page.getChildFragmentManager(), "deletePopupFragment").contains("ARE YOU SURE?"));
        // The server is set to fail only after the confirmation is shown, so only the delete
        // request itself fails.
        server.setFailing(true);
        // The OK click and the recreation run inside whileServerWaits, so the screen is rebuilt
        // while the delete request is still pending. The test passes if the failing reply arriving
        // afterwards throws nothing.
        whileServerWaits("delete", () -> {
            ((PopupMessageFragment) page.getChildFragmentManager().findFragmentByTag("deletePopupFragment")).getOKButton().performClick();
            screen.recreate();
        });
    }
}

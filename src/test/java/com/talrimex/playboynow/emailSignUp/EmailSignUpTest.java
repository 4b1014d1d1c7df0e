/*
 * Robolectric tests for the newsletter sign-up form that pops up over the feed. The @Before step
 * seeds the shared preferences so this start counts as the third open of the installed version,
 * starts the app, waits for the sign-up fragment and keeps its view in form for the tests. submit
 * types an address, taps subscribe and waits for the message view to get text from the stub
 * server. Empty or malformed addresses are caught with toasts. A new address hides the field, and
 * a duplicate stubbed through stubPost keeps it visible.
 */
package com.talrimex.playboynow.emailSignUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.profile.AccountTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class EmailSignUpTest extends AccountTestBase {

    private View form;

    /** The third open of this version shows the newsletter popup over the feed. */
    @Before
    public void thirdAppOpen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The version name read from the running package is stored next to the counter so both
        // match what the app finds at start; commit writes synchronously, so the values are stored
        // before startApp runs.
        app.getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE).edit()
                .putString("SHARE_PREFERENCE_APP_VERSION", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName)
                .putInt("SHARE_PREFERENCE_APP_OPEN_COUNTER", 3).commit();
        MainActivity main = startApp().get();
        await("newsletter popup", () -> find(main.getSupportFragmentManager(), EmailSignUpFragment.class) != null);
        EmailSignUpFragment signUp = find(main.getSupportFragmentManager(), EmailSignUpFragment.class);
        form = signUp.getView();
        assertTrue(texts(form).contains("Get the week's best stories in your inbox."));
        View popup = ((DialogFragment) signUp.getParentFragment()).getDialog().getWindow().getDecorView();
        // The popup's decor view must be at least half as wide as the main window: with a
        // 1080-pixel window, 540 passes and 539 fails.
        assertTrue(popup.getWidth() * 2 >= main.getWindow().getDecorView().getWidth());
    }

    private String submit(String email) {
        type(form, R.id.emailField, email);
        form.findViewById(R.id.subscribeButton).performClick();
        TextView message = form.findViewById(R.id.message);
        // Any non-empty text ends the wait, so both a thank-you and a refusal from the stub end
        // it.
        await("server answer", () -> message.getText().length() > 0);
        return message.getText().toString();
    }

    @Test
    public void emptyAndMalformedAddressesGiveToasts() {
        form.findViewById(R.id.subscribeButton).performClick();
        assertEquals("Please Enter an Email", ShadowToast.getTextOfLatestToast());
        type(form, R.id.emailField, "gus@example");
        form.findViewById(R.id.subscribeButton).performClick();
        assertEquals("Please Enter a Valid Email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newAddressIsThanked() {
        assertEquals("Thanks! Watch your inbox for the next letter.", submit("gus@example.com"));
        assertEquals(View.GONE, form.findViewById(R.id.emailField).getVisibility());
    }

    @Test
    public void repeatedAddressGetsServerMessage() {
        // The POST to /newsletter is stubbed for this exact JSON body; the expected reply shows
        // the server's text and leaves the field visible for another address.
        stubPost("/newsletter", "{\"email\":\"gus@example.com\"}", null);
        assertEquals("gus@example.com is already signed up.", submit("gus@example.com"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.emailField).getVisibility());
    }
}

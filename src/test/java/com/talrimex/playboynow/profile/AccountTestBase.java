/*
 * Shared steps for the account tests. startApp goes from the launcher to a MainActivity kept under
 * its controller, openProfile follows the menu's sign-in row, find and dialogTexts look into
 * fragment managers, and whileServerWaits holds the stub server while steps run. Tests call the
 * other helpers on the activity that startApp has set up.
 */
package com.talrimex.playboynow.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.talrimex.playboynow.AppTestBase;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.launcher.LauncherActivity;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.network.VolleySingleton;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app to its feed and reaches its screens, fragments and popups as a user would see them. */
public abstract class AccountTestBase extends AppTestBase {

    /** Launcher to MainActivity, keeping MainActivity's controller so it can pause and resume around other screens. */
    protected static ActivityController<MainActivity> startApp() {
        LauncherActivity launcher = launch(LauncherActivity.class, new Intent());
        // peekNextStartedActivity leaves the intent in the queue, so the next line can still take
        // it with getNextStartedActivity.
        await("main activity", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        // setup takes the activity through create, start and resume.
        return controller(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
    }

    /**
     * Like await, but draws the activity's window between steps, as the screen would each frame:
     * the drawer only slides while it is drawn.
     */
    protected static void awaitDrawn(Activity activity, String what, BooleanSupplier condition) {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the window's current size, and Bitmap.createBitmap rejects a width or
        // height of 0, so the window must have been laid out. The same canvas is drawn on again at
        // each step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        await(what, () -> {
            root.draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /** Whether the stub signs this email and password in. */
    protected static boolean signsIn(String email, String password) {
        // True when the stub's reply to the authorize post is not null.
        return stubPost("/accounts/authorize", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", null) != null;
    }

    /** Opens the menu's sign-in row from the feed and follows the screen it starts. */
    protected static ProfileActivity openProfile(MainActivity main) {
        main.getMenuFragment().getView().findViewById(R.id.signInButton).performClick();
        return follow(main, ProfileActivity.class);
    }

    /** The first fragment of the type under the manager, searching child managers too. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            // Children are searched only under added fragments. A match in an earlier fragment's
            // subtree wins over a later sibling, so the result is the first match in depth-first
            // order.
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Texts of the shown dialog fragment with this tag, or an empty list. */
    protected static List<String> dialogTexts(FragmentManager fm, String tag) {
        DialogFragment d = (DialogFragment) fm.findFragmentByTag(tag);
        // A missing fragment, a missing dialog or a dialog that is not showing all give an empty
        // list, so a wait can poll before the popup appears.
        return d == null || d.getDialog() == null || !d.getDialog().isShowing()
                ? java.util.Collections.emptyList() : texts(d.getDialog().getWindow().getDecorView());
    }

    /**
     * Runs the steps while the stub server holds its replies, then waits until the app has handled
     * the reply to its request whose URL holds the path.
     */
    protected static void whileServerWaits(String path, Runnable steps) {
        // An array, so the listener lambda can change the flag; once set, |= keeps it true.
        boolean[] answered = {false};
        // The listener is added before the steps run, so a request that finishes during them is
        // still counted. Any finished request whose URL contains the path sets the flag.
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestFinishedListener(request -> answered[0] |= request.getUrl().contains(path));
        // Holding the server's monitor is what holds the stub's replies back until the steps
        // finish.
        synchronized (server) {
            steps.run();
        }
        await(path + " answered", () -> answered[0]);
    }

    /**
     * setText also runs the field's text watchers, so input checks react as they would to typing.
     */
    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}

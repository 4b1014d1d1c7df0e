/*
 * Shared scaffolding for the Robolectric app tests. Each test starts with a reset stub server and
 * freshly cleared app singletons. Helpers launch activities through tracked controllers, follow
 * the intents one activity starts, and run the main looper until a condition holds while network
 * threads answer. After each test, settle destroys every tracked activity, cancels pending Volley
 * requests and clears the singletons again, so no state carries into the next test.
 */
package com.talrimex.playboynow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrimex.playboynow.launcher.LauncherActivity;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.network.VolleySingleton;
import com.talrimex.playboynow.util.Constants;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stub server once, clears the app's singletons between tests, and waits on replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Started by the first test and kept in this static field afterwards; reset() is called before
     * every test.
     */
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start();
        }
        server.reset();
        clearSingletons();
        // Setting the system property test.log to true sends Robolectric's log output to standard
        // output.
        if (Boolean.getBoolean("test.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
    }

    /**
     * Holds every controller made by controller(), so that settle can end its activity.
     */
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /** Ends the activities a test started (their Pusher connections with them) and the app's state. */
    @After
    public void settle() throws Exception {
        // Runs posted work first, so the activities end after the tasks still queued for them.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : launched) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException | AssertionError alreadyEnded) {
                // finished or destroyed by the test itself
            }
        }
        launched.clear();
        // Cancels every queued request through the instance the test used, before clearSingletons
        // drops it. The following idle then runs whatever the cancellations post.
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> true);
        shadowOf(Looper.getMainLooper()).idle();
        clearSingletons();
    }

    /** Nulls every static field holding its own class's instance, and restores Constants. */
    protected static void clearSingletons() throws Exception {
        String[] names = {"manager.ConfigManager", "manager.ContentManager", "manager.ProfileManager",
                "manager.SeriesManager", "manager.MenuManager", "manager.AnalyticsManager", "network.VolleySingleton",
                "util.FontsManager"};
        for (String name : names) {
            Class<?> c = Class.forName("com.talrimex.playboynow." + name);
            for (Field f : c.getDeclaredFields()) {
                // Nulls only fields whose declared type is exactly the class itself; other static
                // fields keep their values.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // These static flags of Constants are set back to fixed starting values, because clearing
        // the singletons doesn't touch them.
        Constants.IS_ACTIVITY_RUNNING = false;
        Constants.IS_MAIN_ACTIVITY_RUNNING = false;
        Constants.AD_VIDEO_COUNTER = 1;
        Constants.AD_IS_FIRST_VIDEO = true;
    }

    /** Runs the main looper until the condition holds, letting network threads answer. */
    protected static void await(String what, BooleanSupplier condition) {
        // Allows fifteen seconds of real time. A condition that is never met ends in an
        // AssertionError naming what was awaited.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each round advances the main looper's clock by 50 ms and runs the tasks due by then.
            // The 20 ms real sleep gives background threads time to post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One final idle runs whatever the last round queued, so callbacks posted with the result
        // have run when await returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JSON reply of the stub server, fetched directly. */
    protected static JsonObject stubGet(String path) {
        try {
            // Any failure, including an error reply that makes getInputStream throw, ends as a
            // RuntimeException.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A POST of JSON to the stub server; the reply, or null when it refuses. */
    protected static JsonObject stubPost(String path, String body, String jwt) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // A token is sent as a Bearer header; with null, the request carries no Authorization
            // header.
            if (jwt != null) {
                c.setRequestProperty("Authorization", "Bearer " + jwt);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 gives null rather than an exception; only IO failures
            // throw.
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Creates an email account on the stub, as another device would. */
    protected static void createAccount(String first, String last, String email, String password) {
        // The fields go into the JSON text unescaped, so they must contain no quote or backslash.
        // The reply is not checked.
        stubPost("/accounts/createEmail", "{\"firstname\":\"" + first + "\",\"lastname\":\"" + last + "\",\"email\":\""
                + email + "\",\"password\":\"" + password + "\"}", null);
    }

    /**
     * A returning user: the app was opened before in this version and is signed in with the
     * account's token and profile, as an earlier sign-in left them.
     */
    protected static void returningUser(String email, String password) throws Exception {
        // Authorizes on the stub for a token, then uses that token with /accounts/show to get the
        // profile stored beside it.
        String jwt = stubPost("/accounts/authorize", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", null)
                .get("jwt").getAsString();
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before any later launch reads
        // them.
        app.getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE).edit()
                .putString("SHARE_PREFERENCE_APP_VERSION", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName)
                .putString("SHARE_PREFERENCE_USER_PROFILE_JWT", jwt)
                .putString("SHARE_PREFERENCE_USER_PROFILE_JSON", stubPost("/accounts/show", "{}", jwt).toString())
                .commit();
    }

    /** Titles of the newest entries, as the stub's latest list gives them. */
    protected static String latestTitle(int index) {
        // Index 0 is the first item of the stub's results array, which the feed tests treat as the
        // newest entry.
        return stubGet("/entries").getAsJsonArray("results").get(index).getAsJsonObject().get("title").getAsString();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        return controller(type, intent).setup().get();
    }

    /** A controller for the activity, which the test's end destroys. */
    protected static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        launched.add(controller);
        return controller;
    }

    /** Starts LauncherActivity with the intent and follows the activity it opens. */
    protected static <T extends Activity> T startFrom(Intent intent, Class<T> next) {
        LauncherActivity launcher = launch(LauncherActivity.class, intent);
        // Waits until the launcher has started some activity; follow then checks that it is the
        // expected class.
        await(next.getSimpleName(), () -> shadowOf(launcher).peekNextStartedActivity() != null);
        return follow(launcher, next);
    }

    /** The app from its launcher to the feed, once the feed shows the newest entry. */
    protected static MainActivity openFeed() {
        MainActivity main = startFrom(new Intent(), MainActivity.class);
        String newest = latestTitle(0);
        await("feed", () -> texts(main.getWindow().getDecorView()).contains(newest));
        return main;
    }

    /** The view under root showing exactly this text, or null. */
    protected static View withText(View root, String text) {
        // Searches depth-first in child order and returns the first exact match; hidden views are
        // searched too.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next activity the given one started, built and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            // Fails here if no intent is waiting or if it targets another class.
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return launch(type, next);
    }

    /** Texts of the shown TextViews under the view, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden or gone view is skipped together with all its children, and empty texts are
        // left out.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}

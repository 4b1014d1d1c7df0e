/*
 * Smoke test that the launcher, started with an empty intent, opens MainActivity and that the feed
 * then shows the stub server's newest title. The final assert repeats the awaited check, so a
 * failure prints every text on screen.
 */
package com.talrimex.playboynow.launcher;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talrimex.playboynow.AppTestBase;
import com.talrimex.playboynow.main.MainActivity;

import org.junit.Test;

import java.util.List;

public class LauncherStartTest extends AppTestBase {

    @Test
    public void launcherReachesFeedWithLatestEntries() {
        LauncherActivity launcher = launch(LauncherActivity.class, new Intent());
        await("main activity", () -> org.robolectric.Shadows.shadowOf(launcher).peekNextStartedActivity() != null);
        MainActivity main = follow(launcher, MainActivity.class);
        String newest = latestTitle(0);
        await("feed titles", () -> texts(main.getWindow().getDecorView()).contains(newest));
        List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(newest));
    }
}

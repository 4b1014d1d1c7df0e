/*
 * Robolectric tests of video items played through OoyalaPlayer. The tests set its static
 * DURATION_MS and AD_DURATION_MS to make playback and ad lengths short and known, and
 * restorePlayer resets them after each test. open taps a feed row and waits, drawing, until the
 * player plays the given embed code. watch then advances the main looper in 250 ms steps with a
 * frame drawn after each, so playback ticks, overlay timeouts and completion callbacks fire as
 * time passes. player, video and playing find the ContentVideoFragment anywhere under the
 * activity's fragments, so they follow the player as the video pager moves between videos.
 */
package com.talrimex.playboynow.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.OoyalaPlayerLayout;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.content.video.ContentVideoFragment;
import com.talrimex.playboynow.content.video.ContentVideoViewPagerFragment;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.ooyalaCustomControl.MyInlineControlsV3;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;

public class VideoTest extends ContentTestBase {

    private static final String FIRST = "vid-night-bakers-01";

    @After
    public void restorePlayer() {
        // These statics outlive a single test in the same JVM, so every test is reset to 30 s
        // videos and 5 s ads whatever it set.
        OoyalaPlayer.DURATION_MS = 30000;
        OoyalaPlayer.AD_DURATION_MS = 5000;
    }

    private static ContentVideoFragment player(MainActivity main) {
        return fragment(main.getSupportFragmentManager(), ContentVideoFragment.class);
    }

    /** The embed code the shown player plays, or null when no player shows. */
    private static String playing(MainActivity main) {
        ContentVideoFragment player = player(main);
        // Gives null both when no video fragment is found and when it has no player yet, so await
        // conditions can poll before the player exists.
        return player == null || player.getVideoPlayer() == null ? null : player.getVideoPlayer().getEmbedCode();
    }

    private static OoyalaPlayer video(MainActivity main) {
        return player(main).getVideoPlayer();
    }

    /** Taps the feed row and waits for its video to play. */
    private static void open(MainActivity main, String title, String embedCode) {
        tapRow(main, title);
        // Both checks are needed: a player can already hold the right embed code before playback
        // starts.
        awaitDrawn(main, embedCode, () -> embedCode.equals(playing(main)) && video(main).isPlaying());
    }

    /** Lets ms of playback pass, the screen drawing as it goes. */
    private static void watch(MainActivity main, int ms) {
        // Time moves in 250 ms steps, so watch(main, 1000) runs four steps, and a length that is
        // not a multiple of 250 rounds up: 1100 runs five steps, 1250 ms.
        for (int t = 0; t < ms; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            draw(main);
        }
    }

    /** Counts the completions the player reports, to a host that keeps it shown, as The Daily does. */
    private static int[] completions(ContentVideoFragment shown) {
        // A one-element array lets the lambda increment the count while the caller reads it after
        // further playback.
        int[] count = {0};
        // The dynamic proxy answers every FragmentListener method with null and counts only calls
        // named onVideoComplete.
        shown.setFragmentListener((ContentVideoFragment.FragmentListener) Proxy.newProxyInstance(VideoTest.class.getClassLoader(),
                new Class<?>[] {ContentVideoFragment.FragmentListener.class}, (proxy, method, args) -> {
                    count[0] += method.getName().equals("onVideoComplete") ? 1 : 0;
                    return null;
                }));
        return count;
    }

    private static View pager(MainActivity main) {
        // The lookup starts at the video pager fragment's view, because the main tab pager uses
        // the same displayViewPager id.
        return fragment(main.getSupportFragmentManager(), ContentVideoViewPagerFragment.class).getView().findViewById(R.id.displayViewPager);
    }

    /** Touches the middle of the view through the window, as a finger would. */
    private static void touch(MainActivity main, View view) {
        int[] at = new int[2];
        // The window location of the view's middle is used because the touch goes through the
        // decor view, so it reaches whatever lies on top at that point, as a finger would, unlike
        // performClick.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = main.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void videoPlaysWithTimesShowsUpNextAndGoesOnToTheNextVideo() {
        // With a 10 s video the times read 00:01 of 00:10 after one second, the up-next bar shows
        // by 3.5 s, and by 10.5 s the pager has moved on to the next video.
        OoyalaPlayer.DURATION_MS = 10000;
        MainActivity main = openFeed();
        open(main, "The Night Bakers of Harbor Street", FIRST);
        View controls = player(main).getView();
        watch(main, 1000);
        assertFalse(video(main).isAdPlaying());
        // The like count of 41 is the starting count for this video, which voting raises to 42
        // below.
        assertEquals("00:01 00:10 41", text(controls, R.id._currTime) + " " + text(controls, R.id._duration) + " " + text(controls, R.id.likeCount));
        assertEquals(View.GONE, controls.findViewById(R.id.upNextBar).getVisibility());

        watch(main, 2500);
        assertEquals(View.VISIBLE, controls.findViewById(R.id.upNextBar).getVisibility());
        assertEquals("WORKBENCH", text(controls, R.id.seriesTitle));

        watch(main, 7000);
        assertEquals("vid-one-plank-02", playing(main));
    }

    @Test
    public void aVideoHeldInItsLastSecondCompletesOnce() {
        OoyalaPlayer.DURATION_MS = 10000;
        MainActivity main = openFeed();
        open(main, "The Night Bakers of Harbor Street", FIRST);
        int[] completed = completions(player(main));
        // Fifteen times the playhead is put back to 9.1 s, inside the last second, and 250 ms of
        // play pass; the extra 1.5 s afterwards lets the video end, and completion must have been
        // reported exactly once.
        for (int i = 0; i < 15; i++) {
            video(main).seek(9100);
            watch(main, 250);
        }
        watch(main, 1500);
        assertEquals(1, completed[0]);
    }

    @Test
    public void controlsWithNoControllerYetPlayToTheEnd() {
        OoyalaPlayer.DURATION_MS = 3000;
        OoyalaPlayer player = new OoyalaPlayer();
        // The controls are built on a bare player that has no controller, and that player, set to
        // 3 s, must reach PAUSED after 3.5 s.
        new MyInlineControlsV3(player, new OoyalaPlayerLayout(openFeed()));
        player.setEmbedCode(FIRST);
        player.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(OoyalaPlayer.State.PAUSED, player.getState());
    }

    @Test
    public void controlsPauseSeekHideAndShowAndBackClosesTheDrawerBeforeDoneLeaves() {
        OoyalaPlayer.DURATION_MS = 20000;
        MainActivity main = openFeed();
        open(main, "The Night Bakers of Harbor Street", FIRST);
        View controls = player(main).getView();
        watch(main, 1000);
        touch(main, controls.findViewById(R.id._playPause));
        // pausedAt is read right after the pause, and a further second of looper time must leave
        // the playhead unchanged.
        int pausedAt = video(main).getPlayheadTime();
        watch(main, 1000);
        assertEquals(OoyalaPlayer.State.PAUSED, video(main).getState());
        assertEquals(pausedAt, video(main).getPlayheadTime());
        controls.findViewById(R.id._playPause).performClick();
        assertTrue(video(main).isPlaying());

        // Six seconds of play without touches hide both bars; a touch anywhere on the controls
        // brings the top bar back.
        watch(main, 6000);
        View topBar = controls.findViewById(R.id.topBar);
        assertEquals(View.GONE, topBar.getVisibility());
        assertEquals(View.GONE, controls.findViewById(R.id._bottomBar).getVisibility());
        touch(main, controls);
        assertEquals(View.VISIBLE, topBar.getVisibility());

        SeekBar seek = controls.findViewById(R.id._seek);
        long t = SystemClock.uptimeMillis();
        float y = seek.getHeight() / 2f;
        // Dragging from 10% to 50% of the bar's width should leave progress between 40 and 60.
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.getWidth() * 0.1f, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, seek.getWidth() * 0.5f, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, seek.getWidth() * 0.5f, y, 0));
        assertTrue(seek.getProgress() > 40 && seek.getProgress() < 60);
        // The playhead is progress percent of the duration in integer arithmetic: 50 × 20000 / 100
        // = 10000 ms, which shows as 00:10.
        assertEquals(seek.getProgress() * OoyalaPlayer.DURATION_MS / 100, video(main).getPlayheadTime());
        assertEquals("00:10", text(controls, R.id._currTime));

        controls.findViewById(R.id.expandExtras).performClick();
        View drawer = controls.findViewById(R.id.descriptionContainer);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals("THE NIGHT BAKERS OF HARBOR STREET", text(drawer, R.id.title));
        // Back with the drawer open closes only the drawer and leaves the same video playing; the
        // done tap then removes the player and restores the main top bar.
        main.onBackPressed();
        idle();
        assertEquals(View.GONE, drawer.getVisibility());
        assertEquals(FIRST, playing(main));
        controls.findViewById(R.id.doneButton).performClick();
        idle();
        assertNull(player(main));
        assertEquals(View.VISIBLE, main.getTopBarHolder().getVisibility());
    }

    @Test
    public void playheadIsKeptWhileTheAppIsAwayAndPlaysOnFromThere() {
        OoyalaPlayer.DURATION_MS = 20000;
        ActivityController<MainActivity> controller = feed(new Intent());
        MainActivity main = controller.get();
        open(main, "The Night Bakers of Harbor Street", FIRST);
        watch(main, 2000);
        int at = video(main).getPlayheadTime();
        assertTrue(at >= 2000);
        // Pausing and stopping the activity suspends the player and stores the playhead in the
        // activity's shared preferences under OOYALA_SCRUB_TIME_KEY.
        controller.pause().stop();
        assertEquals(OoyalaPlayer.State.SUSPENDED, video(main).getState());
        assertEquals(at, main.getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE).getInt("OOYALA_SCRUB_TIME_KEY", 0));

        // the player may lose its place while suspended
        video(main).seek(0);
        // Because the playhead was moved to 0 above, playing again at the stored time shows that
        // resuming seeks back to it.
        controller.start().resume();
        assertTrue(video(main).isPlaying());
        // Each frame Robolectric draws moves its clock on, so a tick may already have passed.
        int resumedAt = video(main).getPlayheadTime();
        assertTrue(resumedAt >= at && resumedAt <= at + 250);
    }

    @Test
    public void adPlaysBeforeEveryAdPeriodthVideoButNotTheFirstAndStopsSwipes() {
        // With adPeriod 2, ads come on the second and fourth videos watched and never on the
        // first.
        server.setConfig("adPeriod", new JsonPrimitive(2));
        MainActivity main = openFeed();
        open(main, "The Night Bakers of Harbor Street", FIRST);
        assertFalse(video(main).isAdPlaying());

        swipe(pager(main), -200);
        settle(main);
        assertEquals("vid-one-plank-02", playing(main));
        assertTrue(video(main).isAdPlaying());
        // A swipe while the ad plays leaves the pager on the same video.
        swipe(pager(main), -200);
        settle(main);
        assertEquals("vid-one-plank-02", playing(main));
        watch(main, 1500);
        assertFalse(video(main).isAdPlaying());

        String[] next = {"vid-coastline-03", "vid-last-tram-04"};
        // Each flag says whether an ad must be playing half a second after swiping to the matching
        // video in next: none on the third, one on the fourth.
        boolean[] ad = {false, true};
        for (int i = 0; i < next.length; i++) {
            swipe(pager(main), -200);
            watch(main, 500);
            assertEquals(next[i], playing(main));
            assertEquals(ad[i], video(main).isAdPlaying());
        }
    }

    @Test
    public void swipesSkipEntriesWithoutVideoAndTheLastVideoLeavesAtItsEnd() {
        OoyalaPlayer.DURATION_MS = 3000;
        MainActivity main = openFeed();
        open(main, "A Chair From One Plank", "vid-one-plank-02");
        // A right swipe from the second video returns to FIRST, and a second right swipe leaves
        // FIRST playing.
        swipe(pager(main), 200);
        settle(main);
        assertEquals(FIRST, playing(main));
        swipe(pager(main), 200);
        settle(main);
        assertEquals(FIRST, playing(main));
        main.onBackPressed();
        idle();

        open(main, "The Last Tram Home", "vid-last-tram-04");
        // The last video, set to 3 s, closes the player on its own within 3.5 s.
        watch(main, 3500);
        assertNull(player(main));
    }

    @Test
    public void deepLinkedVideoPlaysItsOwnAdAndLeavesAtItsEnd() {
        OoyalaPlayer.DURATION_MS = 3000;
        OoyalaPlayer.AD_DURATION_MS = 1000;
        // A share URL in the launch intent's url extra opens the video directly, with no tapped
        // row.
        MainActivity main = feed(new Intent().putExtra("url", server.baseUrl() + "/share/night-bakers-of-harbor-street")).get();
        awaitDrawn(main, "deep-linked video", () -> FIRST.equals(playing(main)) && video(main).isPlaying());
        // Unlike the first video opened from the feed, this deep-linked one starts with an ad.
        assertTrue(video(main).isAdPlaying());
        // 4.5 s covers the 1 s ad and the 3 s video, after which the player is gone.
        watch(main, 4500);
        assertNull(player(main));
    }

    @Test
    public void aSecondAdCompletesTheVideoOnceThoughItPausesAndPlays() {
        OoyalaPlayer.AD_DURATION_MS = 1000;
        MainActivity main = feed(new Intent().putExtra("url", server.baseUrl() + "/share/night-bakers-of-harbor-street")).get();
        awaitDrawn(main, "deep-linked video", () -> FIRST.equals(playing(main)) && video(main).isPlaying());
        int[] completed = completions(player(main));
        watch(main, 1500);
        assertFalse(video(main).isAdPlaying());
        // the player's next ad break
        video(main).setEmbedCode(FIRST);
        video(main).play();
        // Setting the same embed code and playing again starts another ad, and pausing and
        // resuming it with two taps must not report a second completion.
        assertTrue(video(main).isAdPlaying());
        View playPause = player(main).getView().findViewById(R.id._playPause);
        playPause.performClick();
        playPause.performClick();
        assertEquals(1, completed[0]);
    }

    @Test
    public void heartVotesAndShareSendsTheLink() throws Exception {
        signedIn();
        MainActivity main = openFeed();
        open(main, "The Night Bakers of Harbor Street", FIRST);
        View controls = player(main).getView();
        controls.findViewById(R.id.heartToggle).performClick();
        // The count goes from 41 to 42 once the vote comes back.
        await("vote", () -> "42".equals(text(controls, R.id.likeCount)));

        controls.findViewById(R.id.shareButton).performClick();
        // Unlike a gallery slide, the video's shared link carries no position number.
        assertEquals(server.baseUrl() + "/share/night-bakers-of-harbor-street", sharedText(main));
    }

    @Test
    public void landscapeGoesFullScreenAndPortraitBack() {
        ActivityController<MainActivity> controller = feed(new Intent());
        MainActivity main = controller.get();
        open(main, "The Night Bakers of Harbor Street", FIRST);
        ContentVideoFragment shown = player(main);
        turn(controller, Configuration.ORIENTATION_LANDSCAPE);
        // After the turn the fragment is the same instance and still playing, so rotation neither
        // rebuilds nor stops the player.
        assertTrue(shown == player(main) && video(main).isPlaying());
        assertEquals(View.GONE, main.getTopBarHolder().getVisibility());
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        turn(controller, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(0, main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}

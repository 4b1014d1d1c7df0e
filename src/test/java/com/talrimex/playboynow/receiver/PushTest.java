/*
 * Sends pushes to PlayboyNowReceiver as broadcasts whose payload is carried as extras, then reads
 * what was posted from the shadow NotificationManager. A notification is tapped by taking its
 * content PendingIntent's saved intent. That intent must target LauncherActivity, and startFrom
 * then runs through to MainActivity. The tests cover routing to a section, routing to a series,
 * and the cases where nothing is posted.
 */
package com.talrimex.playboynow.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.talrimex.playboynow.AppTestBase;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.launcher.LauncherActivity;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.main.MainContentFragment;
import com.talrimex.playboynow.main.MainPagerFragment;
import com.talrimex.playboynow.series.SeriesFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class PushTest extends AppTestBase {

    /** A push as the push SDK hands it to the app's receiver: its payload as extras. */
    private static void push(String... keysAndValues) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClass(app, PlayboyNowReceiver.class);
        // Arguments are read as key/value pairs: push("alert", "x", "section", "videos") adds two
        // extras. An odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        app.sendBroadcast(intent);
        // Idling the main looper runs the receiver, so any notification is posted before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the notification: its intent starts the launcher, which goes on to the main screen. */
    private static MainActivity tap(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        return startFrom(intent, MainActivity.class);
    }

    @Test
    public void pushPostsANotificationThatOpensItsSection() {
        push("alert", "Three new videos tonight", "section", "videos");
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Three new videos tonight", shadowOf(notification).getContentText().toString());

        MainActivity main = tap(notification);
        // The expected row count comes from the stubbed /videos response's "results" array.
        int videos = stubGet("/videos").getAsJsonArray("results").size();
        await("videos feed", () -> {
            // The videos page is position 0 of the view pager. The pager's adapter tags its
            // fragments "android:switcher:<pager id>:<position>", so that tag finds the page.
            MainPagerFragment pager = (MainPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.middleFragment);
            MainContentFragment page = (MainContentFragment) pager.getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.displayViewPager + ":0");
            ListView list = page == null ? null : page.getPullToRefreshListView();
            // The adapter count includes header and footer rows. These are subtracted so only feed
            // rows are compared with the result count.
            return list != null && list.getAdapter() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == videos;
        });
    }

    @Test
    public void seriesPushOpensTheSeriesPage() {
        push("alert", "A new chapter", "series", "s2");
        MainActivity main = tap(notifications().get(0));
        // Idling lets the tap's fragment transaction commit before the middle fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.middleFragment) instanceof SeriesFragment);
        await("series feed", () -> texts(main.getWindow().getDecorView()).contains("A Chair From One Plank"));
    }

    @Test
    public void noNotificationWhileTheMainScreenIsInFrontOrWithoutAlert() {
        // A push with no "alert" extra posts no notification.
        push("section", "videos");
        assertEquals(0, notifications().size());

        // With MainActivity started and in front, even a push with an alert is not posted.
        startFrom(new Intent(), MainActivity.class);
        push("alert", "Three new videos tonight");
        assertEquals(0, notifications().size());
    }
}

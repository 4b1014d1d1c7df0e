/*
 * Opens the side menu from the top bar's right button, then its series panel, which lists series
 * from the test server. The tests check that a failed load hides the spinner, that a tapped row
 * opens a SeriesFragment and removes the panel, and that the subscriptions toggle sends a
 * signed-out user to sign in. openSeriesPanel must run before any test reads the panel field.
 */
package com.talrimex.playboynow.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.profile.AccountTestBase;
import com.talrimex.playboynow.profile.ProfileActivity;
import com.talrimex.playboynow.series.SeriesFragment;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.function.Predicate;

public class SettingsSeriesTest extends AccountTestBase {

    private MainActivity main;
    private SettingsSeriesFragment panel;

    @Before
    public void openMenu() {
        main = startApp().get();
        main.getTopBarRightButton().performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // awaitDrawn is used here because the drawer's slide has to advance before isDrawerOpen
        // reports true.
        awaitDrawn(main, "menu open", () -> drawer.isDrawerOpen(main.findViewById(R.id.rightFragment)));
    }

    /**
     * Taps the menu's series row and waits until the panel exists and the predicate holds on its
     * view. It then stores the panel for the test. what only names the wait.
     */
    private void openSeriesPanel(String what, Predicate<View> shown) {
        main.getMenuFragment().getView().findViewById(R.id.seriesButton).performClick();
        await(what, () -> {
            SettingsSeriesFragment f = find(main.getSupportFragmentManager(), SettingsSeriesFragment.class);
            return f != null && shown.test(f.getView());
        });
        panel = find(main.getSupportFragmentManager(), SettingsSeriesFragment.class);
    }

    @Test
    public void failedListStopsTheSpinner() {
        server.setFailing(true);
        // With every request failing, the panel is considered loaded as soon as its progress bar
        // is hidden.
        openSeriesPanel("spinner stopped", v -> v.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void tappedSeriesOpensWhenDrawerCloses() {
        openSeriesPanel("series list", v -> texts(v).contains("Workbench"));
        assertTrue(texts(panel.getView()).containsAll(Arrays.asList("The Late Shift", "Workbench", "Open Road")));
        ListView list = panel.getView().findViewById(R.id.seriesList);
        // Position 1 is the second row. The series page it opens must carry SERIES_ID "s2".
        list.performItemClick(list.getChildAt(1), 1, 0);
        awaitDrawn(main, "series page", () -> find(main.getSupportFragmentManager(), SeriesFragment.class) != null);
        assertEquals("s2", find(main.getSupportFragmentManager(), SeriesFragment.class).getArguments().getString(SeriesFragment.SERIES_ID));
        // Once the drawer has closed, the panel has been removed from the fragment manager.
        assertNull(find(main.getSupportFragmentManager(), SettingsSeriesFragment.class));
    }

    @Test
    public void subscriptionsToggleSignedOutOpensSignIn() {
        openSeriesPanel("series list", v -> texts(v).contains("Workbench"));
        ToggleButton subscriptions = panel.getView().findViewById(R.id.subscriptions);
        subscriptions.performClick();
        // When signed out, the toggle does not stay checked, and follow asserts that
        // ProfileActivity was started instead.
        assertFalse(subscriptions.isChecked());
        follow(main, ProfileActivity.class);
    }
}

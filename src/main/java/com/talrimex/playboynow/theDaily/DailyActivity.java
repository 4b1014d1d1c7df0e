/*
 * Hosts the daily screen. It sets up the shared top bar for that mode, places a DailyFragment in
 * the middle slot and lets the user skip to the main feed. Intent extras, when present, are given
 * to the fragment as its arguments. Quantcast measurement starts and stops with the activity.
 */
package com.talrimex.playboynow.theDaily;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.manager.MenuManager;
import com.quantcast.measurement.service.QuantcastClient;

public class DailyActivity extends GenericActivity {

    private DailyFragment dailyPagerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The left button and both side menus are locked and the left button is hidden, so the bar
        // shows only the daily counter and the skip button.
        lockLeftButton();
        setVisibilityLeftButton(View.GONE);
        setVisibilityRightButton(View.VISIBLE);
        setVisibilityDailyTopLeft(View.VISIBLE);
        lockLeftMenu();
        lockRightMenu();
        topBarLeftButtonRedDot.setVisibility(View.GONE);
        topBarBottomLine.setVisibility(View.INVISIBLE);
        getTopBarLeftTheDailyCounter().setVisibility(View.VISIBLE);

        closeTheDailyToast();

        // Marks the daily entry as current in the menu; navigateToMainActivity moves the indicator
        // back to the all-content entry.
        MenuManager.getInstance(getBaseContext()).setMenuIndicator(R.id.theDailyButtonIndicator);

        dailyPagerFragment = new DailyFragment();

        getTopBarRightButton().setImageResource(R.drawable.the_daily_skip);
        getTopBarRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToMainActivity();
            }
        });

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            Bundle bundleSend = new Bundle();
            bundleSend.putBoolean("BUNDLE_THE_DAILY_JUMP_TO_CONTENT", bundle.getBoolean("BUNDLE_THE_DAILY_JUMP_TO_CONTENT"));
            dailyPagerFragment.setArguments(bundle);
        }

        setReplaceMiddleFragment(dailyPagerFragment);

        theDailyProgress();

        // Opening this screen switches off the daily red dot.
        if (MenuManager.getInstance(getBaseContext()).isShowDailyRedDot()) {
            MenuManager.getInstance(getBaseContext()).setShowDailyRedDot(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so measurement covers only the time the activity is
        // started.
        QuantcastClient.activityStart(this, "YOUR_QUANTCAST_API_KEY", null, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        QuantcastClient.activityStop();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings back a MainActivity already in the task and removes the
     * activities above it. This activity is finished before the start; finishing is asynchronous,
     * so startActivity still runs. The skip is reported to analytics only while the application is
     * attached.
     */
    public void navigateToMainActivity() {
        MenuManager.getInstance(getBaseContext()).setMenuIndicator(R.id.allButtonIndicator);
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        if (getApplication() != null) {
            AnalyticsManager.getInstance(getBaseContext()).sendGoogleAnalyticCategoryActionLabel("Navigation", "The Daily", "Skip to Feed");
        }
    }
}

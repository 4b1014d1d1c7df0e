/*
 * Runs the launch screen and decides where the app goes next. onCreate starts a config request and
 * a logo animation in parallel; each one sets its own flag when done and calls
 * attemptStartMainActivity, which only proceeds once both flags are set. The config can divert to
 * a disable or update popup, and signed-in users get a profile status check first.
 * startNextActivity then picks a destination from launch extras, the intent's data URI and a
 * Branch deep link, preloads the matching feed and opens MainActivity; a daily extra opens
 * DailyActivity instead, and a configured special event opens SpecialEventActivity. Popups
 * requested while the activity is paused are held until onResume.
 */
package com.talrimex.playboynow.launcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.comscore.analytics.comScore;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.BaseActivity;
import com.talrimex.playboynow.generic.PopupMessageFragment;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.manager.ConfigManager;
import com.talrimex.playboynow.manager.ContentManager;
import com.talrimex.playboynow.manager.MenuManager;
import com.talrimex.playboynow.manager.ProfileManager;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.specialEvent.SpecialEventActivity;
import com.talrimex.playboynow.theDaily.DailyActivity;
import com.quantcast.measurement.service.QuantcastClient;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends BaseActivity {
    private ImageView logoPlayboy;
    private ImageView logoNow;
    private ProgressBar spinner;

    /**
     * Horizontal translation of the first logo in pixels. It only decreases, by 4 per animation
     * step, and is clamped at the target offset.
     */
    private int startingX = 0;

    /**
     * canAlertDialogBeShown is true between onResume and onPause. isAlertDialogDue and
     * alertDialogDueError hold a popup request made outside that window, so onResume can rebuild
     * it with the same error.
     */
    private boolean canAlertDialogBeShown;
    private boolean isAlertDialogDue;
    private VolleyError alertDialogDueError;

    /**
     * The first two flags gate attemptStartMainActivity. isDestroyed makes the navigation helpers
     * only finish, rather than start another activity, once this one is gone.
     */
    private boolean isSplashScreenDone;
    private boolean isConfigDone;
    private boolean isDestroyed;

    /**
     * Empty means no deep link. Any non-empty value overrides the url derived from the intent in
     * startNextActivity.
     */
    private String deepLinkBranchURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_activity);

        logoPlayboy = (ImageView) findViewById(R.id.logoPlayboy);
        logoNow = (ImageView) findViewById(R.id.logoNow);

        spinner = (ProgressBar) findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);

        isSplashScreenDone = false;
        isConfigDone = false;
        isDestroyed = false;

        // Starting the request before the animation lets both run at the same time; whichever
        // finishes second triggers navigation.
        makeAPICallConfig();

        AppEventsLogger.activateApp(this);

        startSplashAnimation();


        // Manufacturer and model go to custom dimension 1; dimension 2, set in onStart, carries
        // the sign-in state.
        String deviceName = android.os.Build.MANUFACTURER
                + " " + android.os.Build.MODEL;
        AnalyticsManager.getInstance(getBaseContext()).sendGoogleAnalyticsCustomDimension(1, deviceName);

    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        AnalyticsManager.getInstance(getBaseContext()).sendGoogleAnalyticsAdvertisingEnable(true);

        AnalyticsManager.getInstance(getBaseContext()).sendGoogleAnalyticScreenName("Splash Screen");

        if (ProfileManager.getInstance(getBaseContext()).isSignedIn() == true) {
            AnalyticsManager.getInstance(getBaseContext()).sendGoogleAnalyticsCustomDimension(2, "Logged In");
        }
        else {
            AnalyticsManager.getInstance(getBaseContext()).sendGoogleAnalyticsCustomDimension(2, "Not Logged In");
        }

        QuantcastClient.activityStart(this, "YOUR_QUANTCAST_API_KEY",null,null);

        // The session answers through a callback. deepLinkBranchURL is read only when
        // startNextActivity runs, so only a value set before that moment affects navigation.
        Branch branch = Branch.getInstance(getApplicationContext());
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Log.d("branch", "referringParams = " + referringParams.toString() + " ");

                    {
                        try {
                            // The three lookups run in order, and each success overwrites the
                            // field, so series beats section and section beats url. A missing key
                            // throws JSONException and leaves the previous value in place.
                            // Example: params with section videos and no series yield videos.
                            deepLinkBranchURL = referringParams.getString("url");
                            Log.d("branch", "url = " + deepLinkBranchURL );
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("branch", "url e = " + e.toString() );
                        }
                        try {
                            deepLinkBranchURL = referringParams.getString("section");
                            Log.d("branch", "section = " + deepLinkBranchURL);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("branch", "section e = " + e.toString());
                        }
                        try {
                            deepLinkBranchURL = "series/" + referringParams.getString("series");
                            Log.d("branch", "section = " + deepLinkBranchURL);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("branch", "section e = " + e.toString());
                        }
                    }
                }
                else {
                    Log.d("branch", "error = " + error.getMessage() );
                }
            }
        }, this.getIntent().getData(), this);

        // Resets the shared menu singleton to the all indicator and clears the current and next
        // series before any navigation starts.
        MenuManager.getInstance(getBaseContext()).setMenuIndicator(R.id.allButtonIndicator);
        MenuManager.getInstance(getBaseContext()).setCurrentSeries(null);
        MenuManager.getInstance(getBaseContext()).setNextSeries(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        comScore.onEnterForeground();
        canAlertDialogBeShown = true;
        if (isAlertDialogDue) {
            // The flag is cleared before rebuilding, so a popup saved while paused is shown once,
            // using the error that was saved with it.
            isAlertDialogDue = false;
            alertDialogBuilder(alertDialogDueError);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        comScore.onExitForeground();
        canAlertDialogBeShown = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        QuantcastClient.activityStop();

        Branch.getInstance(getApplicationContext()).closeSession();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Read by goToSpecial and navigateToMainActivity, which only call finish once this is set.
        isDestroyed = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes startNextActivity read the new extras and data rather
        // than those of the original launch.
        this.setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * On success, a disabled app gets the disable popup and stops there. Otherwise signed-in users
     * wait for userStatusCheck before isConfigDone is set, and everyone else sets it at once. A
     * failure shows the connection popup, whose retry recreates the activity. If getInstance
     * returns null, nothing is requested and isConfigDone never becomes true.
     */
    public void makeAPICallConfig() {
        if (ConfigManager.getInstance(this) != null) {
            ConfigManager.getInstance(this).getConfigFile(new ConfigManager.ConfigListener() {
                @Override
                public void success(JSONObject jsonObject) {
                    if (ConfigManager.getInstance(getBaseContext()).getConfigDTO().disableApp) {
                        alertDialogBuilder(null);
                    }
                    else {
                        if (ProfileManager.getInstance(getBaseContext()).isSignedIn()) {
                            userStatusCheck();
                        }
                        else {
                            isConfigDone = true;
                            attemptStartMainActivity();
                        }
                    }
                }

                @Override
                public void failed(VolleyError volleyError) {
                    makeAPICallConfigFail(volleyError);
                }
            });
        }
    }

    public void startSplashAnimation() {
        // Posting to the view defers the measurement until after layout, when getWidth returns
        // real sizes.
        logoPlayboy.post(new Runnable() {
            @Override
            public void run() {

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int screenWidth = metrics.widthPixels;

                int logoPlayBoyWidth = logoPlayboy.getWidth();

                int logoNowWidth = logoNow.getWidth();
                // The gap is one fifteenth of the second logo's width, and gapPadding centres both
                // logos plus the gap on screen. Example: a screen of 1080 with logos of 600 and
                // 300 gives gap 20 and gapPadding (1080 - 920) / 2 = 80.
                final int gap = logoNowWidth / 15;
                final int gapPadding = (screenWidth - (gap + logoPlayBoyWidth + logoNowWidth))/2;

                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)logoNow.getLayoutParams();
                // The second logo is pinned right with gapPadding as its margin, which is where
                // the pair's right edge sits once centred. It stays hidden until the 700 ms delay
                // ends.
                param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                param.rightMargin = gapPadding;
                logoNow.setLayoutParams(param);
                logoNow.setVisibility(View.INVISIBLE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logoNow.setVisibility(View.VISIBLE);
                        animatePlayboyLogo(gapPadding, gap);
                    }
                }, 700);


            }
        });
    }

    /**
     * Each step moves the first logo 4 px left every 10 ms until it reaches -(gapPadding + gap),
     * with the last step clamped. With the numbers above the target is -100, reached after 25
     * steps. Reaching it marks the splash done, shows the spinner and tries navigation.
     */
    public void animatePlayboyLogo(final int gapPadding, final int gap) {
        if (startingX > (gapPadding + gap) * -1) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startingX = startingX - 4;
                    if (startingX < (gapPadding + gap) * -1) {
                        startingX = (gapPadding + gap) * -1;
                    }
                    logoPlayboy.setTranslationX(startingX);
                    animatePlayboyLogo(gapPadding, gap);
                }
            }, 10);
        }
        else {
            isSplashScreenDone = true;
            spinner.setVisibility(View.VISIBLE);
            attemptStartMainActivity();
        }
    }

    public void makeAPICallConfigFail(VolleyError error) {
        alertDialogBuilder(error);
    }

    /**
     * Either outcome marks the config as done and tries navigation. A failed status check signs
     * the user out first, so the launch continues as signed out.
     */
    public void userStatusCheck() {
        ProfileManager.getInstance(this).getProfileStatus(new ProfileManager.ProfileListener() {
            @Override
            public void success(JSONObject jsonObject) {
                Log.d("userStatusCheck", "launcher success = " + jsonObject.toString());

                isConfigDone = true;
                attemptStartMainActivity();
            }

            @Override
            public void failed(VolleyError volleyError) {
                ProfileManager.getInstance(getBaseContext()).signOut();

                isConfigDone = true;
                attemptStartMainActivity();
            }
        });
    }

    /**
     * Called from both the config path and the animation, so only the second of them to finish
     * gets past the check. Disable comes first, then force or optional update, then a configured
     * special event, and only then the normal route.
     */
    public void attemptStartMainActivity() {
        if (isSplashScreenDone && isConfigDone) {
            if(ConfigManager.getInstance(this).getConfigDTO().disableApp) {
                alertDialogBuilder(null);
            }
            else {
                if (ConfigManager.getInstance(this).getConfigDTO().forceUpdate ||
                        ConfigManager.getInstance(this).getConfigDTO().promptUpdate) {
                    alertDialogBuilder(null);
                } else {

                    if (ConfigManager.getInstance(this).getConfigDTO().specialEvent != null) {
                        goToSpecial();
                    } else {
                        startNextActivity();
                    }
                }
            }
        }
    }

    /**
     * Uses FLAG_ACTIVITY_CLEAR_TOP; once this activity is destroyed it only finishes.
     */
    public void goToSpecial() {
        if (!isDestroyed) {
            Intent intent = new Intent();
            intent.setClass(getBaseContext(), SpecialEventActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        }
        else {
            finish();
        }
    }

    /**
     * Fills the url extra from three sources in order, each able to overwrite it: launch extras,
     * then the data URI, then the Branch link. While isSpecialCase stays true the feed is always
     * all; once it is false, whichPage selects the category. A the_daily extra opens DailyActivity
     * and clears isDealOrPlaymates, so MainActivity is not started.
     */
    public void startNextActivity() {

        Intent intent = new Intent();
        Bundle extras = getIntent().getExtras();
        boolean isSpecialCase = true;
        boolean isDealOrPlaymates = true;

        String whichPage = "";


        if(extras != null)
        {
            // Only the first non-empty key among url, the_daily, section and series is used.
            if(!extras.getString("url", "").equalsIgnoreCase(""))
            {
                intent.putExtra("url", extras.getString("url"));
            }
            else if (!extras.getString("the_daily", "").equalsIgnoreCase("")) {
                isDealOrPlaymates = false;
                intent.setClass(getBaseContext(), DailyActivity.class);
                intent.putExtra("BUNDLE_THE_DAILY_JUMP_TO_CONTENT", true);
                finish();
                startActivity(intent);
            }
            else if (!extras.getString("section", "").equalsIgnoreCase("")) {
                whichPage = extras.getString("section");
                intent.putExtra("url", whichPage);
                isSpecialCase = false;
            }
            else if (!extras.getString("series", "").equalsIgnoreCase("")) {
                String whichSeries = extras.getString("series", "");
                intent.putExtra("url", whichSeries);
            }

        }

        Uri data = getIntent().getData();
        // Host series becomes series plus the path. Any other host with no path is used as both
        // url and page, while one with a path becomes http: plus the path. Example: host videos
        // with no path gives page videos; host x with path /a/b gives url http:/a/b.
        if (data != null && !"the_daily".equalsIgnoreCase(data.getHost())) {
            if ("series".equalsIgnoreCase(data.getHost())) {
                String whichSeries = "series" + data.getPath();
                intent.putExtra("url",  whichSeries);
            }
            else {
                isSpecialCase = false;

                if (TextUtils.isEmpty(data.getPath())) {
                    whichPage = data.getHost();
                    intent.putExtra("url", data.getHost());
                } else {
                    String whichPage2 = "http:" + data.getPath();
                    intent.putExtra("url", whichPage2);
                }
            }

        }

        // A non-empty Branch value replaces both url and page and is also logged as a smart banner
        // entry.
        if (!deepLinkBranchURL.equalsIgnoreCase("")) {
            isSpecialCase = false;
            intent.putExtra("url", deepLinkBranchURL);
            whichPage = deepLinkBranchURL;
            AnalyticsManager.getInstance(getBaseContext()).sendGoogleAnalyticCategoryActionLabel("App Entry", "Smart Banner", deepLinkBranchURL);
        }

        if (isDealOrPlaymates) {
            if (isSpecialCase) {
                starstMainActivity(Sort.SORT_CATEGORY_ALL, Sort.SORT_TAB_LATEST, intent);
            }
            else {
                // Matching ignores case. videos, galleries and articles select their own category,
                // and any other page falls back to all.
                if (whichPage.equalsIgnoreCase("videos")) {
                    starstMainActivity(Sort.SORT_CATEGORY_VIDEOS, Sort.SORT_TAB_LATEST, intent);
                }
                else if (whichPage.equalsIgnoreCase("galleries")) {
                    starstMainActivity(Sort.SORT_CATEGORY_GALLERIES, Sort.SORT_TAB_LATEST, intent);
                }
                else if (whichPage.equalsIgnoreCase("articles")) {
                    starstMainActivity(Sort.SORT_CATEGORY_ARTICLES, Sort.SORT_TAB_LATEST, intent);
                }
                else {
                    starstMainActivity(Sort.SORT_CATEGORY_ALL, Sort.SORT_TAB_LATEST, intent);
                }
            }
        }
    }

    public void starstMainActivity(int sortCategory, int sortTab, Intent intent) {
        makeAPICallToRegularContent(sortCategory, sortTab, intent);
    }

    public void navigateToMainActivity(Intent intent) {
        if (!isDestroyed) {
            intent.setClass(getBaseContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        }
        else {
            finish();
        }
    }

    /**
     * The chosen feed is requested before MainActivity opens. Success also requests the other
     * latest content, and a failure navigates straight away. If getInstance returns null, nothing
     * is requested and the activity stays on the splash.
     */
    public void makeAPICallToRegularContent(int sortCategory, int sortTab, final Intent intent) {
        if (ContentManager.getInstance(this) != null) {
            ContentManager.getInstance(this).getFeedContent(sortCategory, sortTab, new ContentManager.ContentListener() {
                @Override
                public void success(JSONObject jsonObject, int feed, int tab) {
                    ContentManager.getInstance(getBaseContext()).getOtherLatestContent();
                    navigateToMainActivity(intent);
                }

                @Override
                public void failed(VolleyError volleyError) {
                    navigateToMainActivity(intent);
                }
            });

        }
    }


    /**
     * A non-null error picks a network or server connection message. A null error reads the config
     * and checks force update, then optional update, then disable, taking the titles and messages
     * from the config.
     */
    public void alertDialogBuilder(VolleyError error) {
        if (this != null) {
            final PopupMessageFragment popupMessageFragment = new PopupMessageFragment();
            popupMessageFragment.setCancelable(false);

            Bundle bundle = new Bundle();

            if (error != null) {
                if (error instanceof NetworkError) {
                    bundle.putString("ProfilePopupMessageFragmentTITLE", "CONNECTION ERROR");
                    bundle.putString("ProfilePopupMessageFragmentMESSAGE", "Unable to establish an internet connection.\nPlease connect and try again.");
                    bundle.putString("ProfilePopupMessageFragmentOK", "TRY AGAIN");
                }
                else {
                    bundle.putString("ProfilePopupMessageFragmentTITLE", "CONNECTION ERROR");
                    bundle.putString("ProfilePopupMessageFragmentMESSAGE", "We're currently experiencing\ntechnical difficulties.\nPlease try again later.");
                    bundle.putString("ProfilePopupMessageFragmentOK", "TRY AGAIN");
                }
            }
            else {
                if (ConfigManager.getInstance(this).getConfigDTO().forceUpdate) {
                    bundle.putString("ProfilePopupMessageFragmentTITLE", ConfigManager.getInstance(this).getConfigDTO().strings.update.force_update_title);
                    bundle.putString("ProfilePopupMessageFragmentMESSAGE", ConfigManager.getInstance(this).getConfigDTO().strings.update.force_update);
                    bundle.putString("ProfilePopupMessageFragmentOK", "UPDATE");
                }
                else if (ConfigManager.getInstance(this).getConfigDTO().promptUpdate) {
                    bundle.putString("ProfilePopupMessageFragmentTITLE", ConfigManager.getInstance(this).getConfigDTO().strings.update.prompt_update_title);
                    bundle.putString("ProfilePopupMessageFragmentMESSAGE", ConfigManager.getInstance(this).getConfigDTO().strings.update.prompt_update);
                    bundle.putString("ProfilePopupMessageFragmentOK", "UPDATE");
                    bundle.putString("ProfilePopupMessageFragmentSECOND", "SKIP");
                }
                else if (ConfigManager.getInstance(this).getConfigDTO().disableApp) {
                    bundle.putString("ProfilePopupMessageFragmentTITLE", "Playboy NOW");
                    bundle.putString("ProfilePopupMessageFragmentMESSAGE", ConfigManager.getInstance(this).getConfigDTO().appDisableMessage);
                    bundle.putString("ProfilePopupMessageFragmentOK", "OK");
                }
            }

            popupMessageFragment.setArguments(bundle);

            // The popup is shown only between onResume and onPause. Otherwise it is kept due and
            // built again in the next onResume.
            if (canAlertDialogBeShown){
                popupMessageFragment.show(getSupportFragmentManager(), "deletePopupFragment");
                popupMessageFragment.setFragmentListener(new PopupMessageFragment.FragmentListener() {
                    @Override
                    public void onCreate() {
                        popupMessageFragment.getOKButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupMessageFragment.dismiss();

                                // After an error, OK recreates the activity, which reruns the
                                // config request and the splash. Both update kinds open the
                                // configured store link and finish, and for a disabled app OK only
                                // finishes.
                                if (error != null) {
                                    recreate();
                                }
                                else {
                                    if (ConfigManager.getInstance(getBaseContext()).getConfigDTO().forceUpdate) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigManager.getInstance(getBaseContext()).getConfigDTO().links.store.href)));
                                        finish();
                                    }
                                    else if (ConfigManager.getInstance(getBaseContext()).getConfigDTO().promptUpdate) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigManager.getInstance(getBaseContext()).getConfigDTO().links.store.href)));
                                        finish();
                                    }
                                    else if (ConfigManager.getInstance(getBaseContext()).getConfigDTO().disableApp) {
                                        finish();
                                    }
                                }
                            }
                        });
                        if (error == null) {
                            // only an optional update can be skipped
                            if (ConfigManager.getInstance(getBaseContext()).getConfigDTO().promptUpdate) {
                                popupMessageFragment.getSecondButton().setVisibility(View.VISIBLE);
                            }
                        }
                        // Skip starts the default all feed with a fresh intent, so extras gathered
                        // by startNextActivity are not carried over.
                        popupMessageFragment.getSecondButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupMessageFragment.dismiss();
                                Intent intent = new Intent();
                                starstMainActivity(Sort.SORT_CATEGORY_ALL,Sort.SORT_TAB_LATEST, intent);
                            }
                        });
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
            }
            else {
                // Keeping the error lets onResume rebuild the same popup rather than a
                // config-based one.
                isAlertDialogDue = true;
                alertDialogDueError = error;
            }


        }
    }
}

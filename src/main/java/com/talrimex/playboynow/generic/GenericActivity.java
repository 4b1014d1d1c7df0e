/*
 * Base screen shell that hosts a drawer layout with a middle content area, left and right drawer
 * containers, a top bar and a loading cover. It wires drawer sliding, opening and closing to the
 * menu fragment and series switching. menuCounter is shared state: it counts drawer fragments
 * pushed onto the back stack, so back presses and drawer closing pop only those entries. A
 * realtime channel subscribed in onCreate fetches each announced entry, deduplicates it, and puts
 * its id at the front of the matching "latest" lists. Shared preferences hold the daily progress
 * array and the rating prompt counters.
 */
package com.talrimex.playboynow.generic;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.dto.SeriesDTO;
import com.talrimex.playboynow.emailSignUp.EmailSignUpFragment;
import com.talrimex.playboynow.main.MainWebActivity;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.manager.ContentManager;
import com.talrimex.playboynow.manager.MenuManager;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.network.VolleySingleton;
import com.talrimex.playboynow.ratingprompt.RatingAppStorePromptFragment;
import com.talrimex.playboynow.ratingprompt.RatingPromptFragment;
import com.talrimex.playboynow.series.SeriesFragment;
import com.talrimex.playboynow.settings.GenericMenuFragment;
import com.talrimex.playboynow.util.Constants;
import com.talrimex.playboynow.view.PlayboyProgressBar;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Abstract base for screens built on the generic layout. Subclasses get the drawer, top-bar and
 * fragment helpers, and can override hasNewEntries to react when pushed content is inserted.
 */
public abstract class GenericActivity extends BaseActivity {

    protected DrawerLayout drawerLayout;
    /**
     * Four fragment containers: mainContent is the sliding wrapper, middleFragment the main page,
     * and rightFragment and leftFragment the two drawers.
     */
    protected FrameLayout mainContent, middleFragment, rightFragment, leftFragment;
    protected LinearLayout topBarHolder;
    protected NetworkImageView topBarImage;
    protected ImageView topBarLeftButton, topBarRightButton;
    /**
     * The red dot and the daily check mark sit beside the left button and the daily counter; the
     * check mark swaps with the progress text.
     */
    protected ImageView topBarLeftButtonRedDot, theDailyCheckMark;
    protected View topBarBottomLine;
    protected FrameLayout topBarLeftTheDaily, topBarLeftTheDailyCounter;
    protected PlayboyProgressBar theDailyProgressBar;
    protected TextView theDailyProgressText;
    /**
     * loadingCover and progressBar are shown and hidden together by loadingScreenShow and
     * loadingScreenHide.
     */
    protected Button blockerButton, loadingCover;
    protected FrameLayout progressBar;
    /**
     * topBarPosition is only stored and returned here. menuCounter is the number of drawer
     * fragments currently on the back stack and must match those entries, or onDrawerClosed pops
     * the wrong ones.
     */
    protected int topBarPosition, menuCounter;
    /**
     * Built in onCreate as vertical scales from zero to full height and back, each over 300 ms,
     * and are not started in this class.
     */
    protected ScaleAnimation animationExpand, animationCollapse;
    /**
     * Created in onCreate before any drawer can open; the drawer callbacks call it without a null
     * check.
     */
    protected GenericMenuFragment menuFragment;
    /**
     * Optional; every call to it is null-checked, so subclasses may leave it unset.
     */
    protected GenericDrawerListener drawerListener;
    /**
     * Connected at the end of onCreate and disconnected on a worker thread in onDestroy.
     */
    protected Pusher pusher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.generic_activity);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The display size goes into static fields so other code can read it without a Context.
        Constants.SCREEN_WIDTH = metrics.widthPixels;
        Constants.SCREEN_HEIGHT = metrics.heightPixels;
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mainContent = (FrameLayout) findViewById(R.id.mainContent);
        middleFragment = (FrameLayout) findViewById(R.id.middleFragment);
        rightFragment = (FrameLayout) findViewById(R.id.rightFragment);
        leftFragment = (FrameLayout) findViewById(R.id.leftFragment);
        topBarHolder = (LinearLayout) findViewById(R.id.topBarHolder);
        topBarImage = (NetworkImageView) findViewById(R.id.topBarImage);
        topBarLeftButton = (ImageView) findViewById(R.id.topBarLeftButton);
        topBarRightButton = (ImageView) findViewById(R.id.topBarRightButton);
        topBarLeftButtonRedDot = (ImageView) findViewById(R.id.topBarLeftButtonRedDot);
        topBarBottomLine = findViewById(R.id.topBarBottomLine);
        topBarLeftTheDaily = (FrameLayout) findViewById(R.id.topBarLeftTheDaily);
        topBarLeftTheDailyCounter = (FrameLayout) findViewById(R.id.topBarLeftTheDailyCounter);
        theDailyProgressBar = (PlayboyProgressBar) findViewById(R.id.theDailyProgressBar);
        theDailyProgressText = (TextView) findViewById(R.id.theDailyProgressText);
        theDailyCheckMark = (ImageView) findViewById(R.id.theDailyCheckMark);
        blockerButton = (Button) findViewById(R.id.blockerButton);
        loadingCover = (Button) findViewById(R.id.loadingCover);
        progressBar = (FrameLayout) findViewById(R.id.progressBar);


        //setting images
        topBarImage.setDefaultImageResId(R.drawable.pb_now_logo_lg);
        // The screen starts without the loading overlay; loadingScreenShow brings it back.
        loadingCover.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if (blockerButton != null) {
            blockerButton.setVisibility(View.GONE);
        }
        //setting animations

        animationExpand = new ScaleAnimation(1, 1, 0, 1);
        animationExpand.setDuration(300);
        animationCollapse = new ScaleAnimation(1, 1, 1, 0);
        animationCollapse.setDuration(300);

        topBarPosition = 0;
        menuCounter = 0;

        // empty listeners keep clicks from reaching the views underneath
        if (topBarHolder != null) {
            topBarHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        leftFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // With no scrim the content behind an open drawer stays undimmed, and onDrawerSlide moves
        // it aside instead.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Pushes the main content away from the drawer as it slides in. For example, a
                // 600 px container at slideOffset 0.5 moves mainContent to -300 px for the right
                // drawer and to 300 px for the left. Together with the transparent scrim, this
                // shifts the content instead of dimming it.
                float moveFactor = (leftFragment.getWidth() * slideOffset);
                mainContent.setTranslationX(drawerView == leftFragment ? moveFactor : -moveFactor);
                // Runs on every slide frame so the menu's series indicator is current while the
                // drawer moves.
                menuFragment.shouldIndicateSeries();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerListener != null) {
                    drawerListener.onDrawerOpened();
                }
                // Hides the soft keyboard when a drawer opens; getCurrentFocus can be null, so the
                // token is read only when a view has focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                // Each time a drawer opens, the menu fragment is asked to verify the account with
                // false.
                menuFragment.verifyAccount(false);
                // Analytics are sent only while the activity is attached to an Application.
                if (getApplication() != null) {
                    AnalyticsManager.getInstance(getBaseContext()).sendGoogleAnalyticCategoryActionLabel("Navigation", "Menu", "Open Navigation");
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Each fragment added to a drawer's back stack through
                // setAddRightFragmentBackStack or setAddLeftFragmentBackStack raised menuCounter
                // by one, and each one popped since lowered it, so closing the drawer pops exactly
                // the drawer entries still open and leaves the middle content's back stack as it
                // was. The superclass handler is used so the exit dialog and any
                // onBackPressedListener are bypassed while unwinding.
                while (menuCounter > 0) {
                    menuCounter--;
                    superOnBackPressed();
                }
                menuFragment.resetMenuToRoot();
                if (drawerListener != null) {
                    drawerListener.onDrawerClosed();
                }

                // After unwinding, the series picked in the menu (next) is compared with the one
                // shown (current). Ids match case-insensitively, so current "abc" and next "ABC"
                // load nothing. A null current with any next series loads it.
                SeriesDTO.Results nextSeries = MenuManager.getInstance(getBaseContext()).getNextSeries();
                SeriesDTO.Results currentSeries = MenuManager.getInstance(getBaseContext()).getCurrentSeries();

                if (nextSeries != null) {
                    boolean newFragment = false;
                    if (currentSeries == null) {
                        newFragment = true;
                    } else if (!currentSeries.id.equalsIgnoreCase(nextSeries.id)) {
                        newFragment = true;
                    }
                    if (newFragment) {
                        if (getApplication() != null) {
                            AnalyticsManager.getInstance(getBaseContext()).sendGoogleAnalyticCategoryActionLabel("Navigation", "Menu", "Series: " + nextSeries.title);
                        }
                        // The top bar is reset before the new series page replaces the middle
                        // content. setSeriesPage records it as current, so closing the drawer
                        // again reloads nothing.
                        resetTopBar();
                        setSeriesPage(nextSeries);
                    }
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // This wires the right top-bar button to toggle the right drawer.
        setTopBarLeftButtonDefaultLogic();

        if (blockerButton != null) {
            blockerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });
        }

        menuFragment = new GenericMenuFragment();

        // Replaced without a back-stack entry and without raising menuCounter, so drawer unwinding
        // never pops the menu itself.
        setReplaceRightFragment(menuFragment);

        // Client for the realtime service, using host and port from Constants and an unencrypted
        // websocket.
        pusher = new Pusher("YOUR_PUSHER_APP_KEY", new PusherOptions().setHost(Constants.PUSHER_HOST)
                .setWsPort(Constants.PUSHER_PORT).setEncrypted(false));

        // The channel is subscribed and its event bound before connect, so events that arrive once
        // connected reach the listener.
        Channel channel = pusher.subscribe("pbnow");

        channel.bind("pbnow_new_content", new SubscriptionEventListener() {

            @Override
            public void onEvent(String channelName, String eventName, String data) {
                Log.d( "push push","Received " + data.toString() + " for event '" + eventName + "' on channel '" + channelName + "'.");
                // The raw event payload is passed as-is to the entry request.
                if ( data != null && data.toString() != null ) {
                    makeAPICallForNewEntries(data.toString());
                }
            }
        });
        // Connection lasts until onDestroy schedules the disconnect.
        pusher.connect();

    }

    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null) {
            onBackPressedListener.onBackPressed();
        } else {
            onBackPressedLogic();
        }
    }

    public void onBackPressedLogic() {
        // With a drawer entry on top, the pop below takes it, so closing the drawer unwinds one
        // fewer.
        if (menuCounter > 0 && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            menuCounter--;
        }
        // At the task root with an empty back stack, back either closes any open drawer or, with
        // both closed, asks to confirm leaving instead of finishing. When not the task root, the
        // default back behavior returns to the previous activity.
        if (isTaskRoot()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

                if (!drawerLayout.isDrawerOpen(leftFragment) && !drawerLayout.isDrawerOpen(rightFragment)) {
                    exitDialogShow();
                } else {
                    // Both drawers are closed; closing a drawer that is not open leaves it as it
                    // is.
                    drawerLayout.closeDrawer(rightFragment);
                    drawerLayout.closeDrawer(leftFragment);
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Calls the framework back handling directly, skipping onBackPressed and onBackPressedLogic.
     * onDrawerClosed uses it to unwind drawer entries, and the exit dialog uses it to leave.
     */
    public void superOnBackPressed() {

        super.onBackPressed();

    }

    /**
     * Shows the exit confirmation popup. The argument keys are read by PopupMessageFragment. The
     * buttons are wired in the listener's onCreate callback rather than straight after show,
     * because they are fetched from the fragment once it has been created.
     */
    public void exitDialogShow() {

        AnalyticsManager.getInstance(getBaseContext()).sendGoogleAnalyticScreenName("Exit Roadblock");
        final PopupMessageFragment popupMessageFragment = new PopupMessageFragment();

        Bundle args = new Bundle();
        args.putString("ProfilePopupMessageFragmentTITLE", "CONFIRM EXIT");
        args.putString("ProfilePopupMessageFragmentMESSAGE", "Do you want to leave Playboy NOW?");
        args.putString("ProfilePopupMessageFragmentOK", "YES");
        args.putString("ProfilePopupMessageFragmentSECOND", "CANCEL");
        popupMessageFragment.setArguments(args);
        popupMessageFragment.show(getSupportFragmentManager(), "deletePopupFragment");
        popupMessageFragment.setFragmentListener(new PopupMessageFragment.FragmentListener() {

            @Override
            public void onCreate() {
                popupMessageFragment.getOKButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog only appears with an empty back stack, so this default back
                        // press leaves the activity.
                        superOnBackPressed();
                        // Before leaving, the menu indicator is reset to the "all" button.
                        MenuManager.getInstance(getBaseContext()).setMenuIndicator(R.id.allButtonIndicator);
                        if (getApplication() != null) {
                            AnalyticsManager.getInstance(getBaseContext()).sendGoogleAnalyticCategoryActionLabel("Navigation", "Exit Roadblock", "Yes");
                        }
                    }
                });
                popupMessageFragment.getSecondButton().setVisibility(View.VISIBLE);
                popupMessageFragment.getSecondButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupMessageFragment.dismiss();
                        if (getApplication() != null) {
                            AnalyticsManager.getInstance(getBaseContext()).sendGoogleAnalyticCategoryActionLabel("Navigation", "Exit Roadblock", "No");
                        }
                    }
                });
            }

            @Override
            public void onDismiss() {
            }
        });

    }

    /**
     * The popup shell is shown first; the sign-up fragment is put into it only when the popup
     * reports it has been created.
     */
    public void showEmailSubscribePopup() {
        final PopupFragment popupFragment = new PopupFragment();
        popupFragment.setOnPopupCreatedListener(new PopupFragment.OnPopupCreatedListener() {
            @Override
            public void onPopupCreated() {
                EmailSignUpFragment emailSignUpFragment = new EmailSignUpFragment();
                popupFragment.replaceFragment(emailSignUpFragment);
            }
        });
        popupFragment.show(getSupportFragmentManager(), "popup");
    }

    /**
     * Returns true only if the target package has an activity that accepts a plain-text
     * ACTION_SEND as a default-category match. An installed app without such a share target
     * returns false, as does any package when the query finds nothing.
     */
    public boolean isPackageExists(String targetPackage) {
        boolean hasApp = false;
        Intent intent = new Intent();
        intent.setType("text/plain");
        intent.setAction(Intent.ACTION_SEND);

        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resInfo) {
            String currentPackage = info.activityInfo.packageName;
            intent.setPackage(currentPackage);
            if (currentPackage != null && currentPackage.equals(targetPackage) )
            {
                hasApp = true;
                break;
            }
        }
        return hasApp;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is true only between onResume and onPause.
        Constants.IS_ACTIVITY_RUNNING = true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        Constants.IS_ACTIVITY_RUNNING = false;
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first; the disconnect below does not hold up teardown.
        super.onDestroy();

        // The disconnect runs on a separate single-thread executor with no delay, so onDestroy
        // returns without waiting for the network call. The executor is shut down at once; its
        // thread ends once the disconnect has run.
        final Runnable disconnectPusher =
                new Runnable() {
                    public void run() {
                        pusher.disconnect();
                    }
                };

        ScheduledExecutorService worker =
                Executors.newSingleThreadScheduledExecutor();

        worker.schedule(disconnectPusher, 0, TimeUnit.SECONDS);
        worker.shutdown();

    }

    /**
     * Asks ContentManager for the entry named by the pushed payload. The sort values in the
     * success callback are ignored, and a failure is only logged.
     */
    public void makeAPICallForNewEntries(String data) {
        if (ContentManager.getInstance(GenericActivity.this) != null) {
            ContentManager.getInstance(GenericActivity.this).getEntryContent(data, new ContentManager.ContentListener() {

                @Override
                public void success(JSONObject response, int sortCategory, int sortTab) {
                    makeAPICallNewEntriesSuccess(response);
                }

                @Override
                public void failed(VolleyError error) {
                    Log.d( "push push","makeAPICallForNewEntries failed = " + error);
                }

            });
        }

    }

    /**
     * Parses the "results" object into a ResultsDTO and adds it only if its entryId is not already
     * in the content hash. A new id is put at index 0 of the all/latest list and of one
     * type-specific latest list, and hasNewEntries is called after each insert. Any exception is
     * logged and swallowed, and steps already done are kept: for example, the hash entry stays if
     * a later list lookup fails.
     */
    public void makeAPICallNewEntriesSuccess(JSONObject response) {
        try {

            ContentManager contentManager = ContentManager.getInstance(GenericActivity.this);
            Gson gson = new Gson();

            ResultsDTO tempResultsDTO = gson.fromJson(response.getJSONObject("results").toString(), ResultsDTO.class);

            Log.d( "push push","tempResultsDTO id = " + tempResultsDTO.entryId);

            if ( !contentManager.resultHashContains(tempResultsDTO.entryId)) {
                Log.d( "push push","does not contains tempResultsDTO id = " + tempResultsDTO.entryId);
                contentManager.addResultToHash( tempResultsDTO);
                contentManager.getContentDTO(Sort.SORT_CATEGORY_ALL,Sort.SORT_TAB_LATEST).resultEntryIDs.add(0,tempResultsDTO.entryId);
                hasNewEntries(Sort.SORT_CATEGORY_ALL,Sort.SORT_TAB_LATEST);

                int typeIndex = -1;
                // Maps the type string to an index. "video" gives 0, "gallery" 1, "article" 2, and
                // any other value stays -1, so only the all list gets the id. A null type makes
                // the string switch throw, which the catch below logs.
                switch (tempResultsDTO.type) {
                    case "video":
                        typeIndex = 0;
                        break;
                    case "gallery":
                        typeIndex = 1;
                        break;
                    case "article":
                        typeIndex = 2;
                        break;
                }
                switch ( typeIndex ) {
                    case 0:
                        contentManager.getContentDTO(Sort.SORT_CATEGORY_VIDEOS,Sort.SORT_TAB_LATEST).resultEntryIDs.add(0,tempResultsDTO.entryId);
                        hasNewEntries(Sort.SORT_CATEGORY_VIDEOS,Sort.SORT_TAB_LATEST);
                        break;
                    case 1:
                        contentManager.getContentDTO(Sort.SORT_CATEGORY_GALLERIES,Sort.SORT_TAB_LATEST).resultEntryIDs.add(0,tempResultsDTO.entryId);
                        hasNewEntries(Sort.SORT_CATEGORY_GALLERIES,Sort.SORT_TAB_LATEST);
                        break;
                    case 2:
                        contentManager.getContentDTO(Sort.SORT_CATEGORY_ARTICLES,Sort.SORT_TAB_LATEST).resultEntryIDs.add(0,tempResultsDTO.entryId);
                        hasNewEntries(Sort.SORT_CATEGORY_ARTICLES,Sort.SORT_TAB_LATEST);
                        break;
                }

            } else {
                Log.d( "push push","does containstempResultsDTO id = " + tempResultsDTO.entryId);

            }

        } catch ( Exception e) {
            Log.d( "push push","tempResultsDTO e = " + e);
        }



    }
    /**
     * Hook called after an entry id is prepended to the list for this category and tab; empty
     * here, so subclasses override it to refresh their views.
     */
    public void hasNewEntries(int sortCategory, int sortTab) {

    }

    /**
     * Opens the URL in the in-app web activity under the extra key BUNDLE_WEBVIEW_URL.
     */
    public void navigateToWebActiviy(String url) {
        Intent intent = new Intent(getBaseContext(), MainWebActivity.class);
        intent.putExtra("BUNDLE_WEBVIEW_URL", url);
        startActivity(intent);
    }

    /**
     * Swaps one URLSpan for a ClickableSpan over the same range, so a tap opens the in-app web
     * activity and not the span's default handler. The range is read before removeSpan because
     * removing the span first makes getSpanStart and getSpanEnd return -1. The exclusive-exclusive
     * flag keeps text typed at either edge out of the span.
     */
    public void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        ClickableSpan clickable = new ClickableSpan()
        {
            public void onClick(View view) {
                navigateToWebActiviy(span.getURL().toString());
            }
        };
        strBuilder.setSpan(clickable, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strBuilder.removeSpan(span);
    }

    public void setTextViewHTML(TextView text, String html, int color)
    {
        // HTML is parsed to styled text and copied into a builder so its spans can be changed.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Collects every URLSpan across the whole text; each is converted in turn, and text with
        // no links is set unchanged.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // A LinkMovementMethod is needed for the ClickableSpans to receive taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setLinkTextColor(color);
    }

    public LinearLayout getTopBarHolder() {
        return topBarHolder;
    }

    /**
     * Fades the top-bar image out, loads the new URL through the shared Volley image loader once
     * the fade ends, then fades back in, so the swap is not seen.
     */
    public void setTopBarImage(final String url) {

        Animation popout = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        popout.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                topBarImage.setImageUrl( url, VolleySingleton.getInstance( getBaseContext() ).getImageLoader() );

                topBarImage.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in));

            }
        });

        topBarImage.startAnimation(popout);
    }


    /**
     * Same fade sequence as setTopBarImage, but it clears the loaded URL and sets the logo again
     * as the default image while the view is faded out.
     */
    public void resetTopBar() {

        Animation popout = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        popout.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                topBarImage.setImageUrl( "", VolleySingleton.getInstance( getBaseContext() ).getImageLoader() );

                topBarImage.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in));
                topBarImage.setDefaultImageResId(R.drawable.pb_now_logo_lg);


            }
        });

        topBarImage.startAnimation(popout);
    }

    public ImageView getTopBarLeftButton() {
        return topBarLeftButton;
    }

    public ImageView getTopBarRightButton() {
        return topBarRightButton;
    }

    /**
     * Wires the right top-bar button, not the left, to toggle the right drawer. A null
     * drawerLayout makes the tap do nothing.
     */
    public void setTopBarLeftButtonDefaultLogic() {

        topBarRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (drawerLayout != null) {

                    if (drawerLayout.isDrawerOpen(rightFragment)) {
                        drawerLayout.closeDrawer(rightFragment);
                    } else {
                        drawerLayout.openDrawer(rightFragment);
                    }
                }

            }
        });
    }

    /**
     * Forwards the indicator view id to the menu fragment.
     */
    public void setRightFragmentArrowIndicator(int id) {
        menuFragment.updateIndicator(id);
    }

    public GenericMenuFragment getMenuFragment() {
        return menuFragment;
    }

    public FrameLayout getMainContent() {
        return mainContent;
    }

    public FrameLayout getMiddleFragment() {
        return middleFragment;
    }

    public int getTopBarPosition() {
        return topBarPosition;
    }

    public void setTopBarPosition(int position) {
        topBarPosition = position;
    }


    /**
     * Turns off clicks without hiding the button; unlockLeftButton turns them back on.
     */
    public void lockLeftButton() {
        if (topBarLeftButton != null) {
            topBarLeftButton.setClickable(false);
        }
    }

    public void unlockLeftButton() {
        if (topBarLeftButton != null) {
            topBarLeftButton.setClickable(true);
        }

    }

    /**
     * value is a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setVisibilityLeftButton(int value) {
        if (topBarLeftButton != null) {
            topBarLeftButton.setVisibility(value);
        }
    }

    public void setVisibilityDailyTopLeft(int value) {
        // Unlike the left-button helpers, this has no null check.
        topBarLeftTheDaily.setVisibility(value);
    }

    public FrameLayout getTopBarLeftTheDailyCounter() {
        return topBarLeftTheDailyCounter;
    }

    /**
     * Stores the closed flag with commit, which writes synchronously before returning.
     */
    public void closeTheDailyToast() {
        SharedPreferences.Editor editor = getSharedPreferences("Playboy NOW", MODE_PRIVATE).edit();
        editor.putBoolean("SHARE_PREFERENCE_THE_DAILY_CLOSED_TOAST", true);
        editor.commit();
    }

    /**
     * Shows the viewed count kept in SHARE_PREFERENCE_THE_DAILY_COUNTER_ARRAY, if any.
     */
    public void theDailyProgress() {
        // Reads the stored JSON boolean array with Gson. For example, [true,false,true] counts 2
        // viewed and shows "2/3". Nothing is shown when parsing yields null.
        boolean[] contentViewedArray = new Gson().fromJson(getSharedPreferences("Playboy NOW", MODE_PRIVATE)
                .getString("SHARE_PREFERENCE_THE_DAILY_COUNTER_ARRAY", ""), boolean[].class);
        if (contentViewedArray != null) {
            int progress = 0;
            for (boolean viewed : contentViewedArray) {
                if (viewed) {
                    progress++;
                }
            }
            setTheDailyProgress(progress, contentViewedArray.length);
        }
    }

    /**
     * Shows the "progress/max" text in place of the check mark. Max is set before progress so the
     * bar uses the new range.
     */
    public void setTheDailyProgress(int progress, int max) {
        theDailyCheckMark.setVisibility(View.GONE);
        theDailyProgressText.setVisibility(View.VISIBLE);
        theDailyProgressText.setText(progress + "/" + max);
        theDailyProgressBar.setMax(max);
        theDailyProgressBar.setProgress(progress);
    }

    public void resetTheDailyProgressArray(int size) {
        SharedPreferences.Editor editor = getSharedPreferences("Playboy NOW", MODE_PRIVATE).edit();
        // Stores a fresh all-false array of the given size; for example, size 3 is stored as
        // [false,false,false], which theDailyProgress shows as 0/3.
        editor.putString("SHARE_PREFERENCE_THE_DAILY_COUNTER_ARRAY", new Gson().toJson(new boolean[size]));
        editor.commit();
    }

    /**
     * The reverse of the visibility change in setTheDailyProgress: the text is hidden and the
     * check mark shown.
     */
    public void showTheDailyProgressCheckMark() {
        theDailyProgressText.setVisibility(View.GONE);
        theDailyCheckMark.setVisibility(View.VISIBLE);
    }

    public void lockRightButton() {
        if (topBarRightButton != null) {
            topBarRightButton.setClickable(false);
        }
    }

    public void unlockRightButton() {
        if (topBarRightButton != null) {
            topBarRightButton.setClickable(true);
        }

    }

    public void setVisibilityRightButton(int value) {
        if (topBarRightButton != null) {
            topBarRightButton.setVisibility(value);
        }
    }

    public void lockLeftMenu() {
        Log.d("LeftMenu", "lockLeftMenu");
        if (drawerLayout != null && leftFragment != null) {
            Log.d("LeftMenu", "lockLeftMenu inside if");
            // LOCK_MODE_LOCKED_CLOSED keeps the left drawer closed and stops the user swiping it
            // open; unlockLeftMenu restores swiping.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftFragment);
        }
    }

    public void unlockLeftMenu() {
        Log.d("LeftMenu", "unlockLeftMenu");
        if (drawerLayout != null && leftFragment != null) {
            Log.d("LeftMenu", "unlockLeftMenu inside if");
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, leftFragment);
        }
    }

    public void lockRightMenu() {
        if (drawerLayout != null && rightFragment != null) {
            // Same lock as lockLeftMenu, applied to the right drawer.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightFragment);
        }
    }

    public void unlockRightMenu() {
        if (drawerLayout != null && rightFragment != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, rightFragment);
        }
    }

    public void closeRightMenu() {
        if (drawerLayout != null && rightFragment != null) {
            drawerLayout.closeDrawer(rightFragment);
        }
    }

    public void openRightMenu() {
        if (drawerLayout != null && rightFragment != null) {
            drawerLayout.openDrawer(rightFragment);
        }
    }

    public void closeLeftMenu() {
        if (drawerLayout != null && leftFragment != null) {
            drawerLayout.closeDrawer(leftFragment);
        }
    }

    public void openLeftMenu() {
        if (drawerLayout != null && leftFragment != null) {
            drawerLayout.openDrawer(leftFragment);
        }
    }

    public void setReplaceLeftFragment(Fragment fragment) {
        if (leftFragment != null) {
            setReplaceFragment(leftFragment, fragment);
        }
    }

    public void setReplaceRightFragment(Fragment fragment) {
        if (rightFragment != null) {
            setReplaceFragment(rightFragment, fragment);
        }
    }


    public void setAddRightFragmentBackStack(Fragment fragment) {
        if (rightFragment != null) {
            // menuCounter is raised before the helper runs. onDrawerClosed and onBackPressedLogic
            // assume each call adds exactly one back-stack entry.
            menuCounter++;
            setAddFragmentBackStack(rightFragment, fragment);
        }
    }

    public void setAddLeftFragmentBackStack(Fragment fragment) {
        if (leftFragment != null) {
            menuCounter++;
            setAddFragmentBackStack(leftFragment, fragment);
        }
    }

    /**
     * Unlike setAddRightFragmentBackStack, this does not raise menuCounter, so closing the drawer
     * does not pop this entry.
     */
    public void setReplaceRightFragmentBackStack(Fragment fragment) {
        if (rightFragment != null) {
            setReplaceFragmentBackStack(rightFragment, fragment);
        }
    }

    public void setReplaceMiddleFragment(Fragment fragment) {
        if (middleFragment != null) {
            setReplaceFragment(middleFragment, fragment);
        }
    }

    public void setAddMiddleFragment(Fragment fragment) {
        if (middleFragment != null) {
            setAddFragment(middleFragment, fragment);
        }
    }

    public void setAddMiddleFragmentBackStack(Fragment fragment) {
        if (middleFragment != null) {
            setAddFragmentBackStack(middleFragment, fragment);
        }
    }

    public void setReplaceMiddleFragmentBackStack(Fragment fragment) {
        if (middleFragment != null) {
            setReplaceFragmentBackStack(middleFragment, fragment);
        }
    }

    /**
     * Replaces the middle content with slide animations for entering and leaving; no pop
     * animations are set. commitAllowingStateLoss lets this run after the state is saved without
     * throwing, though the change may then be missing from restored state.
     */
    public void setReplaceMiddleFragmentBackStackTransition(Fragment fragment) {
        if (middleFragment != null) {
            FragmentTransaction ftc = getSupportFragmentManager().beginTransaction();
            ftc.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            ftc.replace(middleFragment.getId(), fragment);
            ftc.addToBackStack(null);
            if (ftc != null) {
                ftc.commitAllowingStateLoss();
            }
        }
    }

    public int getMenuCounter() {
        return menuCounter;
    }

    /**
     * Lets callers resync the counter; it must match the drawer entries actually on the back
     * stack.
     */
    public void setMenuCounter(int count) {
        menuCounter = count;
    }

    public void setGenericDrawerListener(GenericDrawerListener listener) {
        drawerListener = listener;
    }

    /**
     * Shows the cover and the progress indicator together; loadingScreenHide hides both.
     */
    public void loadingScreenShow() {
        loadingCover.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void loadingScreenHide() {
        loadingCover.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns the versionName of this package, or an empty string if the package info lookup
     * fails.
     */
    public String getAppVersion() {
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Does nothing once the skip flag is set. The open counter shows the prompt at exactly 5 or at
     * any multiple of 10, including 0: 5 and 20 show it, 15 does not. Separately, a content-view
     * count above 10 shows it unless remind-later is set. The two checks are independent, and each
     * one that passes calls showRatingPrompt.
     */
    public void shouldShowRatingPrompt() {
        SharedPreferences sp =
                getSharedPreferences("Playboy NOW", MODE_PRIVATE);

        boolean isSkip = sp.getBoolean("RATING_PROMPT_SKIP", false);

        if ( !isSkip ) {

            int appOpenCounter = sp.getInt("SHARE_PREFERENCE_APP_OPEN_COUNTER", 0);
            if ( appOpenCounter == 5 ) {
                showRatingPrompt();
            } else if (appOpenCounter % 10 == 0) {
                showRatingPrompt();
            }

            int contentView = sp.getInt("SHARE_PREFERENCE_RATING_PROMPT_CONTENT_VIEW_COUNTER", 1);
            boolean isRemind = sp.getBoolean("RATING_PROMPT_REMIND_ME_LATER", false);
            if ( contentView > 10 ) {
                if ( !isRemind ) {
                    showRatingPrompt();
                }
            }
        }
    }

    public void showRatingPrompt() {
        final RatingPromptFragment ratingPromptFragment = new RatingPromptFragment();
        ratingPromptFragment.show(getSupportFragmentManager(), "popup");
    }

    /**
     * The counter defaults to 1, so the first call stores 2. Ten calls from an empty store reach
     * 11, the first value above the threshold in shouldShowRatingPrompt.
     */
    public void ratingPromptContentViewIncrement() {
        SharedPreferences sp =
                getSharedPreferences("Playboy NOW", MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        int contentView = sp.getInt("SHARE_PREFERENCE_RATING_PROMPT_CONTENT_VIEW_COUNTER", 1);
        editor.putInt("SHARE_PREFERENCE_RATING_PROMPT_CONTENT_VIEW_COUNTER", ++contentView);
        editor.commit();
    }

    public void showRatingAppStorePrompt() {
        final RatingAppStorePromptFragment ratingPromptFragment = new RatingAppStorePromptFragment();
        ratingPromptFragment.show(getSupportFragmentManager(), "popup");
    }

    /**
     * Tries the store app's market URI first, and uses the web URL when no activity handles that
     * scheme.
     */
    public void goToAppStore() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Same fallback as goToAppStore, using this store's app URI and web URL.
     */
    public void goToAmazonAppStore() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName)));
        }
    }


    /**
     * Notified after a drawer opens, and on close after the drawer entries are unwound and the
     * menu is reset, before any series switch.
     */
    public static interface GenericDrawerListener {
        public void onDrawerOpened();

        public void onDrawerClosed();
    }

    /**
     * Passes the series id, icon, title and href to a new SeriesFragment, which replaces the
     * middle content without a back-stack entry. The series is then recorded as current so
     * onDrawerClosed treats it as already shown.
     */
    public void setSeriesPage(SeriesDTO.Results results) {
        Bundle bundle = new Bundle();
        bundle.putString(SeriesFragment.SERIES_ID, results.id);
        bundle.putString(SeriesFragment.SERIES_ICON, results.icon);
        bundle.putString(SeriesFragment.SERIES_NAME, results.title);
        bundle.putString(SeriesFragment.SERIES_HREF, results.href);
        SeriesFragment seriesFragment = new SeriesFragment();
        seriesFragment.setArguments(bundle);
        setReplaceMiddleFragment(seriesFragment);

        MenuManager.getInstance(getBaseContext()).setCurrentSeries(results);

    }


}

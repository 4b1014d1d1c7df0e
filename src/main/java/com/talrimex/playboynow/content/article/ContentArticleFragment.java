/*
 * Shows one article in a web view with a top bar (done, title, heart vote, like count, share), a
 * bottom bar holding a banner ad and a description, and a scrubber that mirrors the page's scroll
 * position. onCreateView finds the views and wires every listener, and initTheRestOfContent reads
 * the inherited result to load the styled body HTML, the ad targeting, the heart state and the
 * analytics. Tapping an in-page image opens a zoomable full-screen overlay, and in-page video can
 * go full screen through the WebChromeClient custom-view callbacks. fragmentOnBackPressed leaves
 * the image overlay first, then full-screen video, and only then reports the article as done to
 * the listener.
 */
package com.talrimex.playboynow.content.article;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.content.ContentFragment;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.manager.ConfigManager;
import com.talrimex.playboynow.manager.ContentManager;
import com.talrimex.playboynow.manager.ProfileManager;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.network.VolleySingleton;
import com.talrimex.playboynow.util.Constants;
import com.talrimex.playboynow.view.ObservableWebView;
import com.talrimex.playboynow.view.TouchImageView;

import org.json.JSONObject;

public class ContentArticleFragment extends ContentFragment {

    /**
     * Callbacks to the host. onCreateView fires once view wiring ends, onDestroy passes the
     * inherited position, and doneButtonPressed fires only when back is not used up by an open
     * overlay.
     */
    public static interface FragmentListener {
        void onCreateView();
        void onDestroy(int position);
        void doneButtonPressed();
    }

    private View contentView;

    /**
     * True only between onShowCustomView and onHideCustomView, so it tracks full-screen video. The
     * image overlay is tracked by its container's visibility instead.
     */
    private boolean isFullScreenShowing;

    private PublisherAdView adView;
    private ImageLoader imageLoader;
    /**
     * The load behind the full-screen image, kept so turnOffImageFullScreen can cancel a late
     * answer.
     */
    private ImageLoader.ImageContainer zoomedImageRequest;

    private SeekBar articleScrubber;
    private ObservableWebView webView;
    private WebChromeClient webChromeClient;
    private FrameLayout mainView;
    private FrameLayout imageFullScreenContainer;
    private TouchImageView displayImageZoom;
    private ImageView imageFullScreenClose;
    private FrameLayout progressBarBlack;
    private FrameLayout progressBarWhite;
    /**
     * Holds the view the WebView hands over for full-screen video. originalVideoHolderView is that
     * view, and localCustomViewCallback must be told when it is taken away.
     */
    private FrameLayout newVideoHolderView;
    private WebChromeClient.CustomViewCallback localCustomViewCallback;
    private View originalVideoHolderView;

    private LinearLayout topBar;
    private TextView doneButton;
    private TextView title;
    private ToggleButton heartToggle;
    private TextView likeCount;
    private ImageView shareButton;

    // bottom bar
    private FrameLayout bottomBar;
    private FrameLayout descriptionContainer;
    private TextView description;

    private FragmentListener listener;

    /**
     * Touch-down position, compared with the touch-up position to tell a tap from a drag.
     */
    private float webViewTouchX;
    private float webViewTouchY;

    /**
     * Set only while the SeekBar reports tracking, so progress set from onScroll does not scroll
     * the page back.
     */
    private boolean isTouchingSeekBar;
    /**
     * The config's article CSS followed by the body HTML, which is what the web view loads.
     */
    private String resultContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The parent class may already supply a view; the article layout is inflated only when it
        // returns null.
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.content_article_fragment,
                    container, false);
        }

        mainView = (FrameLayout) contentView.findViewById(R.id.mainView);
        webView = (ObservableWebView) contentView.findViewById(R.id.webView);
        imageFullScreenContainer = (FrameLayout) contentView.findViewById(R.id.imageFullScreenContainer);
        displayImageZoom = (TouchImageView) contentView.findViewById(R.id.displayImageZoom);
        imageFullScreenClose = (ImageView) contentView.findViewById(R.id.imageFullScreenClose);

        progressBarBlack = (FrameLayout) contentView.findViewById(R.id.progressBarBlack);
        progressBarWhite = (FrameLayout) contentView.findViewById(R.id.progressBarWhite);
        newVideoHolderView = (FrameLayout) contentView.findViewById(R.id.newVideoHolderView);

        // top bar
        topBar = (LinearLayout) contentView.findViewById(R.id.topBar);
        doneButton = (TextView) contentView.findViewById(R.id.doneButton);
        title = (TextView) contentView.findViewById(R.id.title);
        heartToggle = (ToggleButton) contentView.findViewById(R.id.heartToggle);
        likeCount = (TextView) contentView.findViewById(R.id.likeCount);
        shareButton = (ImageView) contentView.findViewById(R.id.shareButton);

        // bottom bar
        bottomBar = (FrameLayout) contentView.findViewById(R.id.bottomBar);
        descriptionContainer = (FrameLayout) contentView.findViewById(R.id.descriptionContainer);
        description = (TextView) contentView.findViewById(R.id.description);

        // Article scrubber
        articleScrubber = (SeekBar) contentView.findViewById(R.id.articleScrubber);

        // initial state
        isFullScreenShowing = false;
        isTouchingSeekBar = false;

        // A click listener makes the black loading overlay clickable, so it takes in taps instead
        // of letting them reach the views beneath it.
        progressBarBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing should happen as the progressbar is loading
            }
        });

        // JavaScript runs in the page, while zoom and its controls are off. Overview mode fits the
        // page to the view's width. DOM storage and the app cache are off.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(false);
        webSettings.setAppCacheEnabled(false);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollContainer(false);

        // Full-screen video goes through these two callbacks, and turnOffVideoFullScreen calls
        // onHideCustomView directly so both exits share one restore path.
        webChromeClient = new WebChromeClient() {

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {

                super.onShowCustomView(view, callback);

                // Landscape is allowed while video is full screen. The top bar stays until
                // onConfigurationChanged sees landscape and hides it, because isFullScreenShowing
                // is set below.
                setOrientationLandscapeEnable();

                originalVideoHolderView = view;

                newVideoHolderView.addView(originalVideoHolderView);
                localCustomViewCallback = callback;
                webView.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                newVideoHolderView.setVisibility(View.VISIBLE);
                isFullScreenShowing = true;
            }

            @Override
            public void onHideCustomView() {
                // This reverses onShowCustomView and relies on it having run first, since
                // localCustomViewCallback is only set there and is cleared in onDestroy.
                newVideoHolderView.removeView(originalVideoHolderView);
                newVideoHolderView.setVisibility(View.GONE);
                // Telling the WebView its custom view is gone lets it go back to inline playback.
                localCustomViewCallback.onCustomViewHidden();
                // The flag is cleared before the portrait lock, so onConfigurationChanged ignores
                // the rotation that follows. The top bar is therefore shown and faded in here
                // directly.
                isFullScreenShowing = false;
                webView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                setOrientationPortraitOnly();
                topBar.setVisibility(View.VISIBLE);
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.fade_in));
            }
        };
        webView.setWebChromeClient(webChromeClient);

        WebViewClient webviewClient = new WebViewClient() {
            // Every link navigation is passed to the activity's web screen, and returning true
            // keeps this WebView from loading it. When the fragment is detached the link is
            // dropped, yet true is still returned.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (getActivity() != null) {
                    ((GenericActivity) getActivity()).navigateToWebActiviy(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hiding the black overlay also arms image taps, because the touch listener
                // ignores taps while this overlay is visible.
                progressBarBlack.setVisibility(View.GONE);
            }
        };
        webView.setWebViewClient(webviewClient);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The hit test describes what sits under the last touch. On ACTION_UP it tells
                // whether the tap landed on an image.
                WebView.HitTestResult hr = webView.getHitTestResult();

                // Example: down at (100, 200) and up at (110, 205) gives dx 10 < 15 and dy 5 < 10,
                // so it counts as a tap. Up at (100, 215) gives dy 15, so it is a drag and is
                // ignored. The bounds are strict, so a dx of exactly 15 also fails.
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    webViewTouchX = event.getX();
                    webViewTouchY = event.getY();
                } else if (hr != null && event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    // a tap (not a drag) on a non-gif image opens it full screen
                    if (webViewTouchX < event.getX() + 15
                            && webViewTouchX > event.getX() - 15
                            && webViewTouchY < event.getY() + 10
                            && webViewTouchY > event.getY() - 10
                            && progressBarBlack.getVisibility() == View.GONE) {
                        // Only image hits act here, since links are handled by the WebViewClient.
                        if (hr.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                            String url = hr.getExtra();
                            // The check looks for ".gif" anywhere in the hit-test URL, so such
                            // images stay inline as part of the page.
                            if (!url.contains(".gif")) {
                                // The page and both bars are hidden, and a white spinner shows
                                // over the overlay, which starts on a gray placeholder until the
                                // bitmap arrives.
                                webView.setVisibility(View.GONE);
                                topBar.setVisibility(View.GONE);
                                bottomBar.setVisibility(View.GONE);
                                progressBarWhite.setVisibility(View.VISIBLE);

                                imageFullScreenContainer.setVisibility(View.VISIBLE);
                                displayImageZoom.setImageResource(R.drawable.place_holder_loading_screen_gray);
                                // The image is fetched from Constants.IMAGE_FETCH_BASE with the
                                // hit-test URL appended. The returned container is kept so closing
                                // the overlay can cancel it.
                                zoomedImageRequest = imageLoader
                                        .get(Constants.IMAGE_FETCH_BASE
                                                        + url,
                                                new ImageLoader.ImageListener() {
                                                    @Override
                                                    public void onResponse(
                                                            ImageLoader.ImageContainer response,
                                                            boolean isImmediate) {
                                                        // An image not yet cached first answers at once
                                                        // with no bitmap; the placeholder and spinner stay.
                                                        if (response.getBitmap() == null) {
                                                            return;
                                                        }
                                                        displayImageZoom.setImageBitmap(response.getBitmap());
                                                        // Landscape is enabled only once a real bitmap is
                                                        // shown, and turnOffImageFullScreen locks back to
                                                        // portrait.
                                                        setOrientationLandscapeEnable();
                                                        progressBarWhite.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onErrorResponse(
                                                            VolleyError error) {
                                                        // On failure only the spinner goes away. The
                                                        // placeholder stays until the overlay is closed by
                                                        // back or the close button.
                                                        progressBarWhite.setVisibility(View.GONE);
                                                    }
                                                });
                            }
                        }
                    }
                }
                // Returning false lets the WebView still scroll and handle the touch itself.
                return false;
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentOnBackPressed();
            }
        });
        heartToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isHearting blocks a second vote while one is in flight, and that tap's flip is
                // undone. The toggle has already flipped on click, so its checked state is the
                // vote being sent, and a failure flips it back.
                if (!isHearting) {
                    if (ProfileManager.getInstance(getActivity()).isSignedIn()) {
                        isHearting = true;
                        // The vote sent is the toggle's new checked state. On success the count is
                        // read again from result.votes.
                        ContentManager.getInstance(getActivity()).upVote(result, heartToggle.isChecked(),
                                new ContentManager.ContentListener() {

                                    @Override
                                    public void success(JSONObject response, int sortCategory, int sortTab) {
                                        likeCount.setText(result.votes);
                                        isHearting = false;
                                    }

                                    @Override
                                    public void failed(VolleyError error) {
                                        heartToggle.setChecked(!heartToggle.isChecked());
                                        isHearting = false;
                                    }

                                });
                    } else {
                        // When signed out, the tap's flip is undone (the same as !isChecked) and
                        // the login page opens instead.
                        heartToggle.setChecked(heartToggle.isChecked() ? false : true);
                        showLoginPage();
                    }
                } else {
                    heartToggle.setChecked(!heartToggle.isChecked());
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing logs a Facebook app event under the unlocked-achievement name with the
                // share details, then a Google Analytics action and a set of user attributes. It
                // then offers the share link as plain text through a system chooser. Nothing
                // happens while the fragment is detached.
                if (getActivity() != null && getActivity().getApplication() != null) {
                    final AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());

                    final Bundle parameters = new Bundle();
                    parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Share Icon");
                    parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, "Article");
                    parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, result.title);
                    parameters.putString("Image URL", result.links.share.href);
                    logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, parameters);

                    AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
                            "Share",
                            "Share via Native Share Icon",
                            result.title);

                    final AnalyticsManager analyticsManager = AnalyticsManager.getInstance(getActivity());
                    analyticsManager.welmelioSetUsersAttributes(
                            "date_shared_content",
                            ((GenericActivity) getActivity()).getCurrentDate(),
                            "share_content_vertical",
                            result.vertical,
                            "share_content_category",
                            result.type,
                            "share_content_slug",
                            result.slug,
                            "share_content_title",
                            result.title);
                    analyticsManager.welmelioTrackEvents("share_content");

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, result.title);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            result.links.share.href);
                    getActivity().startActivity(Intent.createChooser(sendIntent,
                            "Social Sharing"));
                }
            }
        });
        displayImageZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Closing goes through the back path, which runs turnOffImageFullScreen while the overlay
        // is visible.
        imageFullScreenClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentOnBackPressed();
            }
        });


        // Progress is measured in pixels of vertical scroll. For example, progress 1200 while
        // tracking scrolls the page to y = 1200.
        articleScrubber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isTouchingSeekBar) {
                    webView.scrollTo(0, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouchingSeekBar = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouchingSeekBar = false;
            }
        });

        // read only scrubber
        articleScrubber.setOnTouchListener(new View.OnTouchListener() {
            // Consuming every touch keeps the SeekBar from moving under a finger, so it only
            // reflects scrolling driven by the web view.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        // The web view reports its scroll y and its height. The first becomes the scrubber's
        // progress and the second its max, so the thumb follows the page.
        webView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {

            @Override
            public void onScroll(int y) {
                articleScrubber.setProgress(y);
            }

            @Override
            public void maxHeight(int maxHeight) {
                articleScrubber.setMax(maxHeight);
            }
        });

        // imageLoader and the ad view are created only while attached. The image tap relies on
        // imageLoader, and initTheRestOfContent relies on adView.
        if (getActivity() != null) {
            imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
            if (getActivity().getApplication() != null) {
                // The ad unit comes from config and the size is a standard banner placed in the
                // bottom bar. No request is made until initTheRestOfContent supplies targeting.
                adView = new PublisherAdView(getActivity());
                adView.setAdUnitId(ConfigManager.getInstance(
                        getActivity()).getConfigDTO().adSlot);
                adView.setAdSizes(AdSize.BANNER);
                bottomBar.addView(adView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });

            }

        }

        // Fires only if setFragmentListener was called before the view was created.
        if (listener != null) {
            listener.onCreateView();
        }

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView pauses and resumes along with the fragment.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("Search ALGOLIA", "article ondestroy");

        // Any exception during web view teardown is ignored, so the ad and listener steps below
        // still run. The field is nulled after destroy.
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.loadUrl("");
                webView.reload();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {

        }

        localCustomViewCallback = null;

        if (adView != null) {
            adView.destroy();
        }

        if (listener != null) {
            // Hands the host the inherited position so it can tell which page went away.
            listener.onDestroy(position);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // This acts only during full-screen video. Landscape fades out the top bar and hides the
        // system bars (immersive flags from Jelly Bean on, the window fullscreen flag before
        // that). Any other orientation brings both back.
        if (getActivity() != null && isFullScreenShowing) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.fade_out));
                topBar.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    View decorView = getActivity().getWindow().getDecorView();
                    int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    decorView.setSystemUiVisibility(uiOptions);
                } else {
                    getActivity().getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {
                topBar.setVisibility(View.VISIBLE);
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.fade_in));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    View decorView = getActivity().getWindow().getDecorView();
                    int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
                    decorView.setSystemUiVisibility(uiOptions);
                } else {
                    getActivity().getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
    }

    /**
     * Order matters. The image overlay is closed first, then full-screen video, and only when
     * neither is open is the "Done" event sent and the host told.
     */
    public void fragmentOnBackPressed() {
        if (imageFullScreenContainer.getVisibility() == View.VISIBLE) {
            turnOffImageFullScreen();
        } else if (isFullScreenShowing) {
            turnOffVideoFullScreen();
        } else {
            if (getActivity() != null &&
                    getActivity().getApplication() != null) {
                AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
                        "Article",
                        "Done",
                        result.title);
            }
            if (listener != null) {
                listener.doneButtonPressed();
            }
        }
    }

    public boolean isFullScreenShowing() {
        return isFullScreenShowing;
    }

    public TouchImageView getDisplayImageZoom() {
        return displayImageZoom;
    }

    public FrameLayout getImageFullScreenContainer() {
        return imageFullScreenContainer;
    }

    public ObservableWebView getWebView() {
        return webView;
    }

    /**
     * Restores the page and both bars with a fade-in and locks to portrait. This undoes what the
     * image tap set up.
     */
    public void turnOffImageFullScreen() {
        // An image still loading is dropped, so its late answer changes nothing.
        if (zoomedImageRequest != null) {
            zoomedImageRequest.cancelRequest();
        }
        imageFullScreenContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        setOrientationPortraitOnly();
        topBar.setVisibility(View.VISIBLE);
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.fade_in));
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.fade_in));
    }

    public void turnOffVideoFullScreen() {
        // Reuses the chrome client's restore steps, so it expects onShowCustomView to have run
        // first.
        webChromeClient.onHideCustomView();
    }

    public void setFragmentListener(FragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void initTheRestOfContent() {
        super.initTheRestOfContent();

        // The CSS string from config is put before the body so the page is styled. A null base URL
        // leaves relative links without a host.
        resultContent = ConfigManager.getInstance(getActivity()).getConfigDTO().strings.article_css
                + result.bodyCopy;
        webView.loadDataWithBaseURL(null, resultContent, "text/html", "utf-8",
                null);

        // The load is asynchronous, so this first max may come before layout. The web view's
        // maxHeight callback also sets it later.
        articleScrubber.setMax(webView.getContentHeight());

        // An ad request is built and loaded only when custom targeting pairs exist, adding each
        // key and value in array order.
        if (result.adCustomParams != null) {
            PublisherAdRequest.Builder targeting = new PublisherAdRequest.Builder();
            for (int i = 0; i < result.adCustomParams.length; i++) {
                targeting.addCustomTargeting(result.adCustomParams[i].key,
                        result.adCustomParams[i].value);
            }

            PublisherAdRequest adRequest = targeting.build();
            adView.loadAd(adRequest);
        }

        // The description is rendered from HTML into the bottom bar in white, and only while
        // attached.
        if (getActivity() != null && result.description != null) {
            ((GenericActivity) getActivity()).setTextViewHTML(description, result.description, Color.parseColor("#FFFFFF"));
        }

        // The heart starts checked when this entry's ID is in the list from
        // getContentDTO(SORT_CATEGORY_ALL, SORT_TAB_MINE).
        if (ContentManager.getInstance(getActivity())
                .getContentDTO(Sort.SORT_CATEGORY_ALL, Sort.SORT_TAB_MINE)
                .resultEntryIDs.contains(result.entryId)) {
            heartToggle.setChecked(true);
        } else {
            heartToggle.setChecked(false);
        }
        likeCount.setText(result.votes);

        // The screen is tracked as "Article: " followed by the title. The user attributes below
        // record what was read last, then the read_article event is tracked.
        AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticScreenName("Article: " + result.title);

        AnalyticsManager.getInstance(getActivity()).welmelioSetUsersAttributes(
                "date_read_article",
                ((GenericActivity) getActivity()).getCurrentDate(),
                "article_title_read_last",
                result.title,
                "article_slug_read_last",
                result.slug,
                "article_vertical_read_last",
                result.vertical,
                "article_url_read_last",
                result.links.share.href);
        AnalyticsManager.getInstance(getActivity()).welmelioTrackEvents("read_article");
    }
}

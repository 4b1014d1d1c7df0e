/*
 * Shows one content feed in a pull-to-refresh list and keeps it loaded, refreshed, paged and
 * marked empty. A caller picks the feed with makeAPICall(sortCategory, sortTab, seriesHref), which
 * stores the three values in fields that the refresh, retry, resume and scroll handlers reuse. It
 * must follow onCreateView, which sets them back to SORT_NONE and an empty href. Requests go to
 * SeriesManager or ContentManager, and each success handler reads the parsed result back from that
 * manager into contentDTO, which the adapter draws. The listViewLoadMore flag stops a pull from
 * requesting while an append is pending, and appends wait while a pull is refreshing;
 * emptyMessageLogic swaps the list for a message when a favorites or series feed has nothing to
 * show.
 */
package com.talrimex.playboynow.main;

import android.app.Activity;
import android.app.Service;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ContentDTO;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.generic.PlayboyApplication;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.manager.ConfigManager;
import com.talrimex.playboynow.manager.ContentManager;
import com.talrimex.playboynow.manager.ProfileManager;
import com.talrimex.playboynow.manager.SeriesManager;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.view.MainPagerTabArrow;
import com.talrimex.playboynow.view.PullToRefreshListView;

import java.util.Random;

import org.json.JSONObject;

/**
 * A support-library fragment; the host hands in a FragmentListener through setListener and drives
 * loading with makeAPICall, searchUpdateResults and notifyDataSetChange.
 */
public class MainContentFragment extends Fragment {

    /**
     * Root view; the base Fragment creates none, so onCreateView inflates main_content_fragment
     * here.
     */
    private View contentView;

    private FrameLayout mainLayout;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Current list adapter; null until setAdapter, searchUpdateResults or a refresh success
     * creates one, so the methods that call it without a check need an earlier load.
     */
    private MainContentFragmentAdapter pullToRefreshListViewAdapter = null;
    /**
     * Indicator shown by hasNewEntries; tapping it or scrolling back near the top hides it.
     */
    private ImageView newContent;
    private Button retryButton;

    /**
     * Data the adapter draws, replaced after each successful load, refresh or append by the object
     * the manager holds; null means nothing has loaded, which notifyDataSetChange and
     * makeApiCallFail treat as the reason to load again or offer retry.
     */
    private ContentDTO contentDTO;

    /**
     * Last scroll direction reported by the list's synchronize-scroll callback; starts at -1.
     */
    private int direction;
    private int sortCategory;
    /**
     * True when the list may start an append or a refresh request; cleared only in onScroll just
     * before an append, and set back by the refresh and append handlers.
     */
    private boolean listViewLoadMore;
    /**
     * Counts feed requests started by makeAPICall; a reply is used only if no later one was
     * started.
     */
    private int listViewLoads;

    // No entries
    private LinearLayout mineMessages;
    /**
     * Filled by emptyMessageLogic with a heart for favorites or the series icon for a series page.
     */
    private ImageView emptyIcon;
    private TextView emptyMessage1;
    private TextView emptyMessage2;

    // Progress bar
    private FrameLayout progressBar;
    /**
     * Covers the screen during a first load; progressBar is the smaller one that slides in at the
     * bottom during an append.
     */
    private FrameLayout progressBarFullScreen;

    // Tabs
    private int sortTab;
    private LinearLayout tabsHolder;
    /**
     * Marked selected when the view is created, while the whole tab row stays hidden.
     */
    private MainPagerTabArrow tabLatestSelect;

    /**
     * Series address passed to SeriesManager; read only when sortCategory is SORT_CATEGORY_SERIES.
     */
    private String seriesHref;
    /**
     * True while the top bar shows the series icon, so the scroll handler switches the bar once
     * per crossing of the first row instead of on every scroll event.
     */
    private boolean topBarImageHasURL;

    // Fragment events
    private FragmentListener listener;

    /**
     * Android recreates fragments through a public no-argument constructor, so state comes in by
     * setters and makeAPICall, not by arguments here.
     */
    public MainContentFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.main_content_fragment, container, false);
        }

        mainLayout = (FrameLayout)contentView.findViewById(R.id.mainLayout);
        pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.pullToRefreshListView);
        newContent = (ImageView)contentView.findViewById(R.id.newContent);
        retryButton = (Button)contentView.findViewById(R.id.retryButton);

        // Empty logic
        mineMessages = (LinearLayout) contentView.findViewById(R.id.mineMessages);
        emptyIcon = (ImageView) contentView.findViewById(R.id.emptyIcon);
        emptyMessage1 = (TextView) contentView.findViewById(R.id.emptyMessage1);
        emptyMessage2 = (TextView) contentView.findViewById(R.id.emptyMessage2);

        progressBar = (FrameLayout)contentView.findViewById(R.id.progressBar);
        progressBarFullScreen = (FrameLayout)contentView.findViewById(R.id.progressBarFullScreen);

        tabsHolder = (LinearLayout) contentView.findViewById(R.id.tabsHolder);
        tabLatestSelect = (MainPagerTabArrow) contentView.findViewById(R.id.tabLatestSelect);

        // The sort tab row starts hidden; getTabsHolder lets the host reach it.
        tabsHolder.setVisibility(View.GONE);
        tabLatestSelect.setSelected(true);

        // Any sort values set by a makeAPICall made before this point are overwritten here.
        direction = -1;
        sortCategory = Sort.SORT_NONE;
        sortTab = Sort.SORT_NONE;
        seriesHref = "";
        topBarImageHasURL = false;

        // Pull to refresh listener
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                // While an append is pending (flag false) the pull is closed at once without a
                // request, so a pull does not start a second request alongside the append.
                if (listViewLoadMore) {
                    makeApiCallRefresh(sortCategory, sortTab, seriesHref);
                } else {
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        });

        // Invisible footer at the bottom of the list
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_refresh_header, null);
        // INVISIBLE, unlike GONE, keeps the footer's height, so the last row can scroll clear of
        // the bottom edge; it is added before any adapter is set, which ListView on older Android
        // versions requires for footers.
        footerView.setVisibility(View.INVISIBLE);
        pullToRefreshListView.addFooterView(footerView);

        // Load more on scroll
        listViewLoadMore = true;

        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Hide the keyboard while scrolling
                if (scrollState != SCROLL_STATE_IDLE && getActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The counts include the list's header and footer views. Example: first visible
                // 12, 5 visible, 17 in total gives 17 == 17, so the bottom is on screen.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // No append starts during a pull-to-refresh or before the first load has set
                // contentDTO.
                if (lastInScreen == totalItemCount && listViewLoadMore && pullToRefreshListView.isRefreshing() == false && contentDTO != null) {
                    // A null or empty nextPage means the feed has no further page, so reaching the
                    // bottom starts nothing.
                    if (contentDTO.nextPage != null && !contentDTO.nextPage.equalsIgnoreCase("")) {
                        // Cleared before the request so the many onScroll callbacks at the bottom
                        // start only one append. Append success or failure, refresh success or
                        // failure, and an append that starts no request set it back to true.
                        listViewLoadMore = false;

                        makeApiCallAppend(sortCategory, sortTab, seriesHref);
                    }
                }

                // For a series the top bar follows the scroll: past the first row it shows the
                // series icon, back at the first row it is reset.
                if(sortCategory == Sort.SORT_CATEGORY_SERIES) {
                    if(firstVisibleItem <= 0 && visibleItemCount > 0 && topBarImageHasURL == true) {
                        ((GenericActivity)getActivity()).resetTopBar();

                        topBarImageHasURL = false;
                    } else if(firstVisibleItem > 0 && topBarImageHasURL == false && visibleItemCount > 0 && topBarImageHasURL == false) {
                        topBarImageHasURL = true;

                        ((GenericActivity)getActivity()).setTopBarImage(contentDTO.series.icon);
                    }
                }
            }
        });

        // Synchronize scroll
        topBarsYPixels = 0;
        isTouchingDown = false;

        pullToRefreshListView.setOnSynchronizeScroll(new PullToRefreshListView.OnSynchronizeScroll() {
            @Override
            public void onScrollChanged(int directionScroll){
                direction = directionScroll;
            }

            @Override
            public void onScrollChangedYPixels(float yPixels, boolean isTouching) {
                // Reaching the first two positions counts as having seen the newest entries, so
                // the new-content indicator is hidden.
                if(pullToRefreshListView.getFirstVisiblePosition() <= 1) {
                    newContent.setVisibility(View.GONE);
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("EmptyMessage", "contentfragment retryButton");

                // Retries with the feed stored by the last makeAPICall.
                makeAPICall(sortCategory, sortTab, seriesHref);
            }
        });

        newContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolling to the top brings up the new entries that hasNewEntries announced.
                pullToRefreshListView.smoothScrollToPosition(0);
                newContent.setVisibility(View.GONE);
            }
        });

        Activity activity = getActivity();
        if(activity != null) {
            // Locks this screen to portrait; setUserVisibleHint does the same each time the page
            // becomes visible.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if(listener != null) {
            // The listener gets this call only if setListener ran before the view was created.
            listener.onCreateView();
        }

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Favorites (SORT_TAB_MINE) depend on sign-in: signed in with nothing loaded it loads;
        // signed out it drops the data and detaches the adapter from the list, though the adapter
        // field keeps its value.
        if(ProfileManager.getInstance(getActivity()).isSignedIn() == true) {
            Log.d("MainContentFragment", "onResume 1");

            if(sortTab == Sort.SORT_TAB_MINE && contentDTO == null) {
                Log.d("EmptyMessage", "contentfragment onResume");

                makeAPICall(sortCategory, sortTab, seriesHref);
            }
        } else if(sortTab == Sort.SORT_TAB_MINE) {
            contentDTO = null;

            pullToRefreshListView.setAdapter(null);
        }

        // Redraws the adapter and, when contentDTO is null or empty, calls makeAPICall again; a
        // signed-out favorites tab therefore asks for data each time it resumes.
        notifyDataSetChange();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // setUserVisibleHint can run before onCreateView, when retryButton is still null, hence
        // the check below.
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser) {
            Activity activity = getActivity();
            if(activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // Hides the retry button whenever data is already loaded, whether the page is becoming
        // visible or not.
        if(contentDTO != null && retryButton != null) {
            retryButton.setVisibility(View.GONE);
        }
    }

    public FrameLayout getMainLayout() {
        return mainLayout;
    }
    public void setMainLayout(FrameLayout mainLayout) {
        this.mainLayout = mainLayout;
    }
    public LinearLayout getTabsHolder() {
        return this.tabsHolder;
    }

    private float topBarsYPixels;
    private boolean isTouchingDown;
    /**
     * Builds a fresh adapter on the current contentDTO and attaches the item-change listener. On
     * the UI thread runOnUiThread runs the block at once, so the listener goes onto the new
     * adapter; from another thread the block is posted and the listener goes onto whatever adapter
     * the field held before.
     */
    public void setAdapter(final int sortCategory, final int sortTab) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListViewAdapter = new MainContentFragmentAdapter(getActivity(), contentDTO, sortCategory, sortTab,  getChildFragmentManager());
                    pullToRefreshListView.setAdapter(pullToRefreshListViewAdapter);

                    // The pinned-item separator is inserted only on the All category's Latest tab
                    // and only when ContentManager holds a single pin item.
                    if(sortCategory == Sort.SORT_CATEGORY_ALL && sortTab == Sort.SORT_TAB_LATEST && getActivity() != null && ContentManager.getInstance(getActivity()).getSinglePinItem() != null) {
                        Log.d("WTF", "maincontentfragment setadapter insertSeparator()");
                        pullToRefreshListViewAdapter.insertSeparator();
                    }
                }
            });
        }

        if(pullToRefreshListViewAdapter != null) {
            pullToRefreshListViewAdapter.setAdapterListener(new MainContentFragmentAdapter.AdapterListener() {
                @Override
                public void onDestroy(final int index) {
                    // Called by the adapter when an item is removed; an index of -1 means there is
                    // nothing to scroll to.
                    pullToRefreshListViewAdapter.notifyDataSetChanged();

                    if (index != -1) {
                        // Posted so the scroll runs after this callback returns and the list has
                        // taken the change; index 3 scrolls to position 4.
                        pullToRefreshListView.post(new Runnable() {
                            public void run() {
                                pullToRefreshListView.smoothScrollToPosition(index + 1);
                            }
                        });
                    }

                    if(getActivity() != null) {
                        ((GenericActivity) getActivity()).shouldShowRatingPrompt();
                    }

                    if(listener != null) {
                        listener.contentOnDestroy();
                    }

                    Log.d("EmptyMessage", "contentfragment onDestroy");
                    // Removing an item can leave favorites or a series empty, so the empty message
                    // is checked again.
                    emptyMessageLogic();
                }

                @Override
                public void onHeartToggle() {
                    Log.d("EmptyMessage", "contentfragment onHeartToggle");
                    // Toggling a heart can empty or fill the favorites list.
                    emptyMessageLogic();

                    if(listener != null) {
                        listener.onHeartToggle();
                    }
                }
            });
        }

        setAnalyticIndex();
    }

    /**
     * Sends one screen name per category; any category outside the four listed sends an empty
     * name.
     */
    public void setAnalyticIndex() {
        if(this.getActivity() != null && (PlayboyApplication)this.getActivity().getApplication() != null) {
            String screenName = "";

            switch (sortCategory) {
                case Sort.SORT_CATEGORY_ALL:
                    screenName = "Index All";
                    break;
                case Sort.SORT_CATEGORY_VIDEOS:
                    screenName = "Index Video";
                    break;
                case Sort.SORT_CATEGORY_GALLERIES:
                    screenName = "Index Gallery";
                    break;
                case Sort.SORT_CATEGORY_ARTICLES:
                    screenName = "Index Article";
                    break;
            }

            AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticScreenName(screenName);
        }
    }


    /**
     * Shows search results that ContentManager already holds for the current sortCategory and
     * sortTab; nothing is requested here, and the search string only highlights matches.
     */
    public void searchUpdateResults(String searchString) {
        contentDTO = ContentManager.getInstance(getActivity()).getContentDTO(sortCategory, sortTab);
        pullToRefreshListViewAdapter = new MainContentFragmentAdapter(getActivity(),contentDTO, sortCategory, sortTab, getChildFragmentManager());

        pullToRefreshListView.setAdapter(pullToRefreshListViewAdapter);
        pullToRefreshListViewAdapter.setHighlightString(searchString);

        progressBarFullScreen.setVisibility(View.GONE);

        Log.d("SEARCH ALGOLIA", "searchUpdateResults = " + searchString);
    }

    // makeAPICall - Make API call with sortCategory and sortTab
    public void makeAPICall(final int sortCategory, final int sortTab, String seriesHref) {
        Log.d("EmptyMessage", "contentfragment makeAPICall");

        // Stored first so the retry, refresh, append and resume handlers reuse this feed even when
        // no request is made below.
        this.sortCategory =sortCategory;
        this.sortTab = sortTab;
        this.seriesHref = seriesHref;

        if(ContentManager.getInstance(getActivity()) != null && getActivity() != null) {
            if(retryButton != null) {
                retryButton.setVisibility(View.GONE);
            }

            // A request is made only when nothing is loaded and the config has arrived; with data
            // on hand, or without config, the call only stores the sort values.
            if((contentDTO == null || contentDTO.resultEntryIDs.size() == 0) && ConfigManager.getInstance(getActivity()).getConfigDTO() != null) {
                progressBarFullScreen.setVisibility(View.VISIBLE);

                // Series and special event keep the full-screen spinner until their reply; search
                // requests nothing here, since its results come through searchUpdateResults.
                if(sortCategory == Sort.SORT_CATEGORY_SERIES) {
                    SeriesManager.getInstance(getActivity()).getSeriesContent(seriesHref, new SeriesManager.SeriesListener() {
                        @Override
                        public void success(JSONObject response) {
                            makeApiCallSuccess(response, sortCategory, sortTab);
                        }

                        @Override
                        public void failed(VolleyError volleyError) {
                            makeApiCallFail(volleyError);
                        }
                    });
                } else  if(sortCategory == Sort.SORT_CATEGORY_SEARCH) {
                    progressBarFullScreen.setVisibility(View.GONE);
                } else if(sortCategory == Sort.SORT_CATEGORY_SPECIAL_EVENT) {
                    ContentManager.getInstance(getActivity()).getSpecialEvent(new ContentManager.ContentListener() {
                        @Override
                        public void success(JSONObject response, int sortCategory, int sortTab) {
                            makeApiCallSuccess(response, sortCategory, sortTab);
                        }

                        @Override
                        public void failed(VolleyError volleyError) {
                            makeApiCallFail(volleyError);
                        }
                    });
                }else {
                    // Feed categories read the cached DTO first; a non-empty cache is drawn at
                    // once without a request.
                    contentDTO = ContentManager.getInstance(getActivity()).getContentDTO(sortCategory, sortTab);

                    // && binds before ||, so the cache is used when it has entries, or when no
                    // config is loaded.
                    if (contentDTO != null && contentDTO.resultEntryIDs.size() != 0 || ConfigManager.getInstance(getActivity()).getConfigDTO() == null) {
                        if (getActivity() != null) {
                            setAdapter(sortCategory, sortTab);
                        }
                    } else {
                        // Only the reply to the last request fills the list: an earlier one, come
                        // late, would set a new adapter and throw the list's scroll position away.
                        final int load = ++listViewLoads;
                        ContentManager.getInstance(getActivity()).getFeedContent(sortCategory, sortTab, new ContentManager.ContentListener() {
                            @Override
                            public void success(JSONObject response, int sortCategory, int sortTab) {
                                // Example: two calls take load 1 and 2; if reply 1 arrives after
                                // call 2 started, 1 != 2 and it is dropped. Failures are not
                                // filtered this way.
                                if (load == listViewLoads) {
                                    makeApiCallSuccess(response, sortCategory, sortTab);
                                }
                            }

                            @Override
                            public void failed(VolleyError volleyError) {
                                makeApiCallFail(volleyError);
                            }
                        });
                    }

                    // Runs right after the feed request starts, so feed categories hide the
                    // spinner before the reply; series and special event hide it in their success
                    // or fail handler.
                    progressBarFullScreen.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads the parsed result from the manager that made the request, not from response, then
     * builds a fresh adapter, which starts the list again from its first row.
     */
    public void makeApiCallSuccess(JSONObject response, final int sortCategory, final int sortTab) {
        if(ContentManager.getInstance(getActivity()) != null) {
            Log.d("Content", "makeApiCallSuccess contentDTO");

            if(sortCategory == Sort.SORT_CATEGORY_SERIES) {
                // contentDTO.series must be present for the title and icon handed to the listener.
                contentDTO = SeriesManager.getInstance(getActivity()).getSeriesContent();

                if(listener != null) {
                    listener.seriesCallBack(contentDTO.series.title, contentDTO.series.icon);
                }
            } else {
                contentDTO = ContentManager.getInstance(getActivity()).getContentDTO(sortCategory, sortTab);
            }

            setAdapter(sortCategory, sortTab);
        }

        // The spinner and retry button are hidden even when no ContentManager instance was found.
        progressBarFullScreen.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);

        Log.d("EmptyMessage", "contentfragment makeApiCallSuccess");
        emptyMessageLogic();
    }

    /**
     * Shows retry only when nothing was ever loaded; an existing list stays on screen after a
     * failed load.
     */
    public void makeApiCallFail(VolleyError volleyError) {
        progressBarFullScreen.setVisibility(View.GONE);

        if(retryButton != null && contentDTO == null) {
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setClickable(true);
        }
    }

    /**
     * Reloads the feed from the pull gesture without touching the stored sort fields or
     * listViewLoads; search and any other category not matched below go through getFeedContent.
     */
    public void makeApiCallRefresh(final int sortCategory, final int sortTab, String seriesHref) {

        if(getActivity() != null && getActivity().getApplication() != null) {
            if(sortCategory == Sort.SORT_CATEGORY_SERIES) {
                SeriesManager.getInstance(getActivity()).getSeriesContent(seriesHref, new SeriesManager.SeriesListener() {
                    @Override
                    public void success(JSONObject response) {
                        makeApiCallRefreshSuccess(response, sortCategory, sortTab);
                    }

                    @Override
                    public void failed(VolleyError volleyError) {
                        makeApiCallRefreshFail(volleyError);
                    }
                });
            } else if(sortCategory == Sort.SORT_CATEGORY_SPECIAL_EVENT) {
                ContentManager.getInstance(getActivity()).getSpecialEvent(new ContentManager.ContentListener() {
                    @Override
                    public void success(JSONObject response, int sortCategory, int sortTab) {
                        makeApiCallRefreshSuccess(response, sortCategory, sortTab);
                    }

                    @Override
                    public void failed(VolleyError volleyError) {
                        makeApiCallRefreshFail(volleyError);
                    }
                });
            }else {
                ContentManager.getInstance(getActivity()).getFeedContent(sortCategory, sortTab, new ContentManager.ContentListener() {
                    @Override
                    public void success(JSONObject response, int sortCategory, int sortTab) {
                        makeApiCallRefreshSuccess(response, sortCategory, sortTab);
                    }

                    @Override
                    public void failed(VolleyError volleyError) {
                        makeApiCallRefreshFail(volleyError);
                    }
                });
            }
        }
    }

    /**
     * Runs on the UI thread and puts the new data into the existing adapter with updateContentDTO
     * instead of setting a new adapter; an adapter is created here only if none exists yet.
     */
    public void makeApiCallRefreshSuccess(JSONObject response, final int sortCategory, final int sortTab) {
        Log.d("Search", "sortCategory = " + sortCategory + " sortTab = " + sortTab + " response = " + response);

        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A favorites refresh tells the host through shouldNotifyDataSetChange before
                    // the data is replaced.
                    if(sortTab == Sort.SORT_TAB_MINE) {
                        if(listener != null) {
                            listener.shouldNotifyDataSetChange();
                        }
                    }

                    if (sortCategory == Sort.SORT_CATEGORY_SERIES) {
                        Log.d("Search", "get contentDTO from getSeriesContent");

                        contentDTO = SeriesManager.getInstance(getActivity()).getSeriesContent();
                    } else {
                        Log.d("Search", "get normal DTO");

                        contentDTO = ContentManager.getInstance(getActivity()).getContentDTO(sortCategory, sortTab);
                    }

                    if (contentDTO != null) {
                        if (pullToRefreshListViewAdapter == null) {
                            pullToRefreshListViewAdapter = new MainContentFragmentAdapter(getActivity(), contentDTO, sortCategory, sortTab, getChildFragmentManager());
                            pullToRefreshListView.setAdapter(pullToRefreshListViewAdapter);
                        }

                        pullToRefreshListViewAdapter.updateContentDTO(contentDTO);
                    }

                    if (pullToRefreshListViewAdapter != null) {
                        pullToRefreshListViewAdapter.notifyDataSetChanged();
                    }
                    pullToRefreshListView.onRefreshComplete();

                    // Lets the scroll handler start appends again.
                    listViewLoadMore = true;

                    Log.d("EmptyMessage", "contentfragment makeApiCallRefreshSuccess");
                    emptyMessageLogic();
                }
            });
        }
    }

    /**
     * Hides the host's loading screen and closes the pull; the list keeps its current data.
     */
    public void makeApiCallRefreshFail(VolleyError error) {
        if(getActivity() != null) {
            ((GenericActivity) getActivity()).loadingScreenHide();
        }

        pullToRefreshListView.onRefreshComplete();
        listViewLoadMore = true;
    }

    public void makeApiCallAppend(final int sortCategory, final int sortTab, String seriesHref) {
        if(ContentManager.getInstance(getActivity()) != null) {

            // Paging runs only for feed categories. Series and special event start no request,
            // show no bottom progress bar and leave load-more and refresh free at once.
            if(sortCategory != Sort.SORT_CATEGORY_SERIES && sortCategory != Sort.SORT_CATEGORY_SPECIAL_EVENT) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom));

                // The current contentDTO, whose nextPage onScroll has checked, goes to the manager
                // with the request.
                ContentManager.getInstance(getActivity()).getFeedContentAppend(sortCategory, sortTab, contentDTO, new ContentManager.ContentListener() {
                    @Override
                    public void success(JSONObject response, int sortCategory, int sortTab) {
                        makeApiCallAppendSuccess(response, sortCategory, sortTab);
                    }

                    @Override
                    public void failed(VolleyError volleyError) {
                        makeApiCallAppendhFail(volleyError);
                    }

                });
            } else {
                listViewLoadMore = true;
            }
        }
    }

    /**
     * The adapter is not handed the new object here, only asked to redraw.
     */
    public void makeApiCallAppendSuccess(JSONObject response, final int sortCategory, final int sortTab) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sortCategory == Sort.SORT_CATEGORY_SERIES) {
                        contentDTO = SeriesManager.getInstance(getActivity()).getSeriesContent();
                    } else {
                        contentDTO = ContentManager.getInstance(getActivity()).getContentDTO(sortCategory, sortTab);
                    }

                    if (pullToRefreshListViewAdapter != null) {
                        pullToRefreshListViewAdapter.notifyDataSetChanged();
                    }

                    progressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
                    progressBar.setVisibility(View.GONE);
                }
            });

            // These steps run on the calling thread, outside the posted block; called from a
            // background thread, emptyMessageLogic may see contentDTO before the block replaces
            // it.
            listViewLoadMore = true;

            Log.d("EmptyMessage", "contentfragment makeApiCallAppendSuccess");
            emptyMessageLogic();
        }
    }

    /**
     * Hides the bottom spinner and frees load-more, so the next scroll to the bottom asks for the
     * page again.
     */
    public void makeApiCallAppendhFail(VolleyError error) {
        if(getActivity() != null) {
            progressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
            progressBar.setVisibility(View.GONE);
        }

        listViewLoadMore = true;
    }

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Matches on sortCategory only; sortTab is not compared. It uses the adapter unchecked, so it
     * needs an earlier load.
     */
    public void hasNewEntries(int sortCategory, int sortTab) {
        if(this.sortCategory == sortCategory) {
            pullToRefreshListViewAdapter.notifyDataSetChanged();

            newContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or an empty result both lead to makeAPICall, which itself requests only when config is
     * loaded and the category needs it.
     */
    public void notifyDataSetChange() {
        if(pullToRefreshListViewAdapter != null) {
            pullToRefreshListViewAdapter.notifyDataSetChanged();
        }

        if(contentDTO == null) {
            Log.d("EmptyMessage", "contentfragment notifyDataSetChange 1");

            makeAPICall(sortCategory, sortTab, seriesHref);
        } else if(contentDTO.resultEntryIDs.size() == 0) {
            Log.d("EmptyMessage", "contentfragment notifyDataSetChange 2");

            makeAPICall(sortCategory, sortTab, seriesHref);
        }
    }

    /**
     * Only the favorites tab and series pages can show the message; every other feed shows the
     * list whenever the views exist.
     */
    public void emptyMessageLogic() {
        boolean shouldShowMessage = false;

        // If you are on the favorites tab or channels
        if(sortTab == Sort.SORT_TAB_MINE || sortCategory == Sort.SORT_CATEGORY_SERIES) {
            if(contentDTO != null) {
                if(contentDTO.resultEntryIDs.size() == 0) {
                    shouldShowMessage = true;
                }

                // If you're on the series page and have no content to show
                if(sortCategory == Sort.SORT_CATEGORY_SERIES && contentDTO.resultEntryIDs.size() == 1) {
                    shouldShowMessage = true;
                }
            } else {
                // Nothing loaded counts as empty too.
                shouldShowMessage = true;
            }
        }

        // Make sure everything is null-checked
        if(mineMessages != null && emptyIcon != null && emptyMessage1 != null && emptyMessage2 != null) {
            if (shouldShowMessage == true) {
                mineMessages.setVisibility(View.VISIBLE);
                pullToRefreshListView.setVisibility(View.GONE);


                // Favorites message toggled
                if(sortTab == Sort.SORT_TAB_MINE) {
                    emptyIcon.setImageResource(R.drawable.big_heart_gray);
                    emptyMessage1.setText("Your favorites will go here");


                    // nextInt(3) returns 0, 1 or 2, so one of the three lines is always set.
                    Random rand = new Random();

                    switch(rand.nextInt(3)) {
                        case 0:
                            emptyMessage2.setText("We're waiting...");
                            break;
                        case 1:
                            emptyMessage2.setText("Go make us proud...");
                            break;
                        case 2:
                            emptyMessage2.setText("Someday…");
                            break;
                    }


                } else if (sortCategory == Sort.SORT_CATEGORY_SERIES) {
                    emptyIcon.setImageResource(R.drawable.empty_series_icon);
                    emptyMessage1.setText("The series you were looking for currently doesn't exist.");
                    emptyMessage2.setText("Please try again later.");
                }

                // The empty message takes the place of the retry button.
                retryButton.setVisibility(View.GONE);
            } else {
                mineMessages.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Needs an adapter; setAdapter already inserts the separator itself for the All category's
     * Latest tab.
     */
    public void insertSeparator() {
        Log.d("WTF", "maincontentfragment insertSeparator");

        pullToRefreshListViewAdapter.insertSeparator();
    }

    public PullToRefreshListView getPullToRefreshListView() {  return pullToRefreshListView; }

    /**
     * progressBarFullScreen exists only after onCreateView.
     */
    public void setProgressBarFullScreenVisibility(int visibility) {
        progressBarFullScreen.setVisibility(visibility);
    }

    // Interfaces
    public interface FragmentListener {
        /**
         * Called after the adapter reports a removed item, once the scroll and the rating prompt
         * have been started.
         */
        public void contentOnDestroy();

        public void onHeartToggle();

        /**
         * Receives the series title and icon URL after a series load succeeds.
         */
        public void seriesCallBack(String title, String iconURL);

        public void onScrollChange(int direction);

        public void onScrollChangedYPixels(float y);

        public void onIdle();

        /**
         * Called on a favorites refresh success, before contentDTO is replaced.
         */
        public void shouldNotifyDataSetChange();

        /**
         * Called at the end of onCreateView, when every view field is set.
         */
        public void onCreateView();
    }
}

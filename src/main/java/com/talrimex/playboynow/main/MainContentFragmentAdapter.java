/*
 * Feeds a list view with one row per result ID in a ContentDTO, looking each result up in
 * ContentManager and handing row building to one of five row helpers chosen by the result's type
 * string. Each getView call builds a fresh row helper, lets it fill or reuse the recycled view,
 * then wires its callbacks back here: taps open video, gallery or article fragments through
 * goToContent, closes remove rows, shares start a send intent and hearts go through upvoting. The
 * isItemSelected flag and the fullScreenFragment field are shared between goToContent and the
 * fragments' destroy callbacks, and the context is used as a GenericActivity throughout.
 */
package com.talrimex.playboynow.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.content.article.ContentArticleFragment;
import com.talrimex.playboynow.content.gallery.ContentGalleryFragment;
import com.talrimex.playboynow.content.video.ContentVideoViewPagerFragment;
import com.talrimex.playboynow.dto.ContentDTO;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.manager.ContentManager;
import com.talrimex.playboynow.manager.ProfileManager;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.profile.ProfileActivity;
import com.talrimex.playboynow.specialEvent.SpecialEventFeedFragment;
import com.talrimex.playboynow.util.OnBackPressedListener;
import com.talrimex.playboynow.view.UpvoteToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must pass a GenericActivity as the context, since fragment pushes, back handling and
 * the top bar are all reached by casting it.
 */
public class MainContentFragmentAdapter extends BaseAdapter {

    /**
     * Row view types; getItemViewType and getViewTypeCount rely on every value being below
     * TYPE_LENGTH.
     */
    static final int TYPE_CONTENT = 0;
    static final int TYPE_RELATED_CONTENT = 1;
    static final int TYPE_SPECIAL_EVENT = 2;
    static final int TYPE_SERIES_HEADER = 3;
    static final int TYPE_AD = 4;
    /**
     * Five types, 0 through 4, so the list keeps a separate recycling pool for each kind of row.
     */
    final int TYPE_LENGTH = 5;

    private Context context;
    private ContentDTO contentDTO;
    /**
     * Feed category and tab fixed at construction; they pick analytics labels and decide whether
     * related stories are fetched.
     */
    private int sortCategory;
    private int sortTab;
    private boolean insertSeparator;
    /**
     * True while a full-screen item is opening or open; it blocks further opens until a fragment's
     * onDestroy clears it.
     */
    private boolean isItemSelected;
    private FragmentManager fragmentManager;
    /**
     * One separator instance for the whole list, appended to the first row once insertSeparator
     * has been called.
     */
    private View seperatorView;
    /**
     * Search text handed to content rows; it starts empty, so no highlighting happens until
     * setHighlightString is called.
     */
    private String highlightString;

    /**
     * The full-screen fragment now open, or null; the fragment callbacks read this field at call
     * time rather than a local copy.
     */
    private Fragment fullScreenFragment;

    private AdapterListener listener;

    /**
     * Callbacks to the host; onDestroy also fires after related stories arrive, carrying the
     * tapped row position.
     */
    public interface AdapterListener {
        public void onDestroy(int position);

        public void onHeartToggle();
    }

    /**
     * Common face of the row helpers: getViewType names the row kind and getView fills or replaces
     * the recycled view.
     */
    public interface AdapterObjectRow {
        public int getViewType();

        public View getView(View convertView);
    }

    public MainContentFragmentAdapter(Context context,
                                      ContentDTO contentDTO,
                                      int sortCategory,
                                      int sortTab,
                                      FragmentManager fragmentManager) {
        this.context = context;
        this.contentDTO = contentDTO;
        this.sortCategory = sortCategory;
        this.sortTab = sortTab;
        insertSeparator = false;
        isItemSelected = false;
        this.fragmentManager = fragmentManager;
        fullScreenFragment = null;
        // Inflated once with no parent so the same instance can be moved between rows.
        seperatorView = View.inflate(context, R.layout.main_content_fragment_separator, null);
        highlightString = "";
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_LENGTH;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the result's type string case-insensitively; a null or unknown type falls through
        // to TYPE_CONTENT, matching the else branch in getView.
        ResultsDTO resultsDTO = ContentManager.getInstance(context)
                .getResult(contentDTO.resultEntryIDs.get(position));
        if (resultsDTO.type != null) {
            if (resultsDTO.type.equalsIgnoreCase("relatedContent")) {
                return TYPE_RELATED_CONTENT;
            } else if (resultsDTO.type.equalsIgnoreCase("specialEvent")) {
                return TYPE_SPECIAL_EVENT;
            } else if (resultsDTO.type.equalsIgnoreCase("seriesHeader")) {
                return TYPE_SERIES_HEADER;
            } else if (resultsDTO.type.equalsIgnoreCase("typeAd")) {
                return TYPE_AD;
            }
        }
        return TYPE_CONTENT;
    }

    @Override
    public int getCount() {
        // A null ContentDTO yields an empty list, so the lookups in getItemViewType and getView
        // are never reached for it.
        return (contentDTO == null) ? 0 : contentDTO.resultEntryIDs.size();
    }

    @Override
    public Object getItem(int i) {
        // Items are identified by position alone; the boxed index is returned rather than the
        // result.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row helper is made on each call; only the view itself is recycled through
        // convertView.
        ResultsDTO resultsDTO = ContentManager.getInstance(context)
                .getResult(contentDTO.resultEntryIDs.get(position));
        AdapterObjectRow adapterObjectRow;

        if ("relatedContent".equalsIgnoreCase(resultsDTO.type)) {
            adapterObjectRow = new MainContentFragmentRelatedContentAdapter(
                    context,
                    LayoutInflater.from(context),
                    resultsDTO,
                    position,
                    fragmentManager);
        } else if ("specialEvent".equalsIgnoreCase(resultsDTO.type)) {
            adapterObjectRow = new MainContentFragmentSpecialAdapter(
                    context,
                    LayoutInflater.from(context),
                    resultsDTO,
                    position,
                    sortCategory);
        } else if ("seriesHeader".equalsIgnoreCase(resultsDTO.type)) {
            // The series header reads the whole ContentDTO rather than this row's result.
            adapterObjectRow = new MainContentFragmentSeriesHeaderAdapter(context,
                    LayoutInflater.from(context),
                    contentDTO);
        } else if ("typeAd".equalsIgnoreCase(resultsDTO.type)) {
            adapterObjectRow = new MainContentFragmentAdAdapter(context,
                    LayoutInflater.from(context),
                    resultsDTO,
                    position);
        } else {
            // Plain content and any result with a null or unrecognized type end up here; only
            // these rows get the search highlight.
            adapterObjectRow = new MainContentFragmentContentAdapter(
                    context,
                    LayoutInflater.from(context),
                    resultsDTO,
                    position,
                    sortCategory);

            // Set highlight
            ((MainContentFragmentContentAdapter) adapterObjectRow).setHighlightString(highlightString);
        }

        // The helper returns the view to show, which the listener wiring below then edits.
        convertView = adapterObjectRow.getView(convertView);

        // Dispatch below uses the row helper's own view type; content rows are the case left after
        // excluding related content, special event, series header and ad.
        if (adapterObjectRow.getViewType() == TYPE_RELATED_CONTENT) {
            ((MainContentFragmentRelatedContentAdapter) adapterObjectRow).setAdapterListener(new MainContentFragmentRelatedContentAdapter.AdapterListener() {
                @Override
                public void onContentClick(ResultsDTO resultsDTO) {
                    // A position of -1 makes goToContent skip the related-content fetch.
                    goToContent(resultsDTO, -1, Sort.SORT_NONE, Sort.SORT_NONE);
                }

                @Override
                public void onClose(int position) {
                    // Removes the entry at this row's index from the shared ID list, then redraws
                    // so later rows shift up by one.
                    contentDTO.resultEntryIDs.remove(position);
                    notifyDataSetChanged();
                }
            });
        } else if (adapterObjectRow.getViewType() == TYPE_SPECIAL_EVENT) {
            ((MainContentFragmentSpecialAdapter) adapterObjectRow).setAdapterListener(new MainContentFragmentSpecialAdapter.AdapterListener() {
                @Override
                public void onContentClick(ResultsDTO resultsDTO, int position) {
                    // Opens the special event feed as a new back-stack fragment; the tapped result
                    // and position are not passed on.
                    SpecialEventFeedFragment specialEventFeedFragment = new SpecialEventFeedFragment();
                    ((GenericActivity) context).setAddMiddleFragmentBackStack(specialEventFeedFragment);
                }
            });
        } else if (adapterObjectRow.getViewType() != TYPE_SERIES_HEADER &&
                adapterObjectRow.getViewType() != TYPE_AD) {
            // A view can belong to only one parent, so the separator is detached from its previous
            // row before any add; otherwise the addView below would throw.
            if (seperatorView.getParent() != null) {
                ((ViewGroup) seperatorView.getParent()).removeView(seperatorView);
            }
            // Only the first row gets the separator, and only after insertSeparator has been
            // called; the row root must be a LinearLayout for this cast.
            if (position == 0 && insertSeparator) {
                ((LinearLayout) convertView).addView(seperatorView);
                Log.d("WTF", "ADAPTER ADD VIEW");
            }

            ((MainContentFragmentContentAdapter) adapterObjectRow).setAdapterListener(new MainContentFragmentContentAdapter.AdapterListener() {
                // Forwards row removal notices to the host listener if one is set.
                @Override
                public void onDestroy(int position) {
                    if (listener != null) {
                        listener.onDestroy(position);
                    }
                }

                @Override
                public void onContentClick(ResultsDTO resultsDTO, int position) {
                    // Uses this feed's category and tab, so related stories may be fetched for
                    // this row.
                    goToContent(resultsDTO, position, sortCategory, sortTab);
                }

                @Override
                public void onShareClick(ResultsDTO resultsDTO) {
                    String mediaType = "";
                    // The result shared is looked up again by the row position captured from
                    // getView, not taken from the callback argument.
                    ResultsDTO result = ContentManager.getInstance(context).getResult(contentDTO.resultEntryIDs.get(position));
                    // Maps the type to a display name for the event; any other type leaves it
                    // empty.
                    if ("video".equalsIgnoreCase(result.type)) {
                        mediaType = "Video";
                    } else if ("gallery".equalsIgnoreCase(result.type)) {
                        mediaType = "Gallery";
                    } else if ("article".equalsIgnoreCase(result.type)) {
                        mediaType = "Article";
                    }

                    AppEventsLogger logger = AppEventsLogger.newLogger(context);
                    Bundle bundle = new Bundle();
                    bundle.putString("fb_content_type", "Share Icon");
                    bundle.putString("fb_content_id", mediaType);
                    bundle.putString("fb_description", result.title);
                    logger.logEvent("fb_mobile_achievement_unlocked", bundle);
                    AnalyticsManager.getInstance(context).sendGoogleAnalyticCategoryActionLabel("Social", "Share to via Share Icon", result.title);

                    // Plain-text share with the title as subject and the result's share link as
                    // body, offered through the system chooser.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, result.title);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, result.links.share.href);
                    context.startActivity(Intent.createChooser(sendIntent, "Social Sharing"));

                    AnalyticsManager.getInstance(context).welmelioSetUsersAttributes(
                            "date_shared_content", ((GenericActivity) context).getCurrentDate(),
                            "share_content_vertical", result.vertical,
                            "share_content_category", result.type,
                            "share_content_slug", result.slug,
                            "share_content_title", result.title);
                    AnalyticsManager.getInstance(context).welmelioTrackEvents("share_content");
                }

                @Override
                public void onHeartToggle(final boolean isHeartOn, ResultsDTO resultsDTO) {
                    Log.d("ContentManager", "upVote result.entryID = " + resultsDTO.entryId);
                    // Signed-out users are sent to ProfileActivity instead of voting.
                    if (ProfileManager.getInstance(context).isSignedIn()) {
                        // The vote is cast on the result the manager holds for this entry ID, not
                        // on the callback's argument itself.
                        ContentManager.getInstance(context).upVote(ContentManager.getInstance(context).getResult(resultsDTO.entryId), isHeartOn, new ContentManager.ContentListener() {
                            @Override
                            public void success(JSONObject response, int sortCategory, int sortTab) {
                                // Redraws rows after the vote and tells the host a heart changed.
                                notifyDataSetChanged();
                                if (listener != null) {
                                    listener.onHeartToggle();
                                }
                            }

                            @Override
                            public void failed(VolleyError error) {
                                // Failures also redraw the rows, then show the upvote toast with
                                // empty text.
                                notifyDataSetChanged();
                                new UpvoteToast(context).makeText("", Toast.LENGTH_LONG);
                            }
                        });
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, ProfileActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * The listener may stay null; every call site checks it first.
     */
    public void setAdapterListener(AdapterListener adapterListener) {
        listener = adapterListener;
    }

    /**
     * Sets the flag read in getView and redraws so the first row picks up the separator.
     */
    public void insertSeparator() {
        Log.d("WTF", "ADAPTER insertSeparator");
        insertSeparator = true;
        notifyDataSetChanged();
    }

    /**
     * Only swaps the data source; rows reflect it on the next notifyDataSetChanged.
     */
    public void updateContentDTO(ContentDTO contentDTO) {
        this.contentDTO = contentDTO;
    }

    /**
     * Opens the full-screen view matching the result type, then may fetch related stories for it.
     * Example: a video tapped at position 3 in a feed outside series, special event and search,
     * and not on the MINE tab, opens the video pager and requests related stories; the same tap
     * from search opens the video but fetches nothing.
     */
    public void goToContent(ResultsDTO resultsDTO, int position, int sortCategory, int sortTab) {
        // The flag lets only one full-screen item open at a time and swallows repeated taps. It is
        // cleared in a full-screen fragment's onDestroy, or at once when the type opens none.
        if (!isItemSelected) {
            isItemSelected = true;
            if ("video".equalsIgnoreCase(resultsDTO.type)) {
                showFullscreenVideo(resultsDTO, position, sortCategory, sortTab);
            } else if ("gallery".equalsIgnoreCase(resultsDTO.type)) {
                showFullscreenGallery(resultsDTO, position, sortCategory, sortTab);
            } else if ("article".equalsIgnoreCase(resultsDTO.type)) {
                showFullscreenArticle(resultsDTO, position, sortCategory, sortTab);
            } else {
                // No full-screen fragment opens, so none will clear the flag on its destroy.
                isItemSelected = false;
            }

            // Related stories are fetched whether or not a fragment opened, except for -1
            // positions and series, special event or search feeds.
            if (position != -1) {
                if (sortCategory != Sort.SORT_CATEGORY_SERIES &&
                        sortCategory != Sort.SORT_CATEGORY_SPECIAL_EVENT &&
                        sortCategory != Sort.SORT_CATEGORY_SEARCH) {
                    getRelatedContents(resultsDTO, position);
                }
            }
        }
    }

    /**
     * Pushes the video pager first and configures it from its onCreateView callback, once its
     * views exist. Unlike gallery and article, no back-press handler is installed here.
     */
    public void showFullscreenVideo(final ResultsDTO resultsDTO, final int resultPosition, final int sortCategory, final int sortTab) {
        sendInAnalytics("Video", resultsDTO);
        fullScreenFragment = new ContentVideoViewPagerFragment();
        ((GenericActivity) context).setAddMiddleFragmentBackStack(fullScreenFragment);

        ((ContentVideoViewPagerFragment) fullScreenFragment).setFragmentListener(
                new ContentVideoViewPagerFragment.FragmentListener() {
                    // Starts playback for the tapped position with this feed's sort settings.
                    @Override
                    public void onCreateView() {
                        ((ContentVideoViewPagerFragment) fullScreenFragment).playVideo(
                                resultPosition,
                                resultsDTO,
                                sortCategory,
                                sortTab);
                    }

                    // Closing the pager ends the single-open guard and drops the reference, then
                    // passes the position on to the host.
                    @Override
                    public void onDestroy(int position) {
                        isItemSelected = false;
                        fullScreenFragment = null;
                        if (listener != null) {
                            listener.onDestroy(position);
                        }
                    }

                    // The done button behaves like the system back button.
                    @Override
                    public void doneButtonPressed() {
                        if (context!=null)
                        {
                            ((GenericActivity) context).onBackPressed();
                        }
                    }
                });

        ((GenericActivity) context).ratingPromptContentViewIncrement();
    }

    /**
     * Sets the fragment listener before pushing the fragment, then installs a back handler that
     * works through the gallery's own layers first.
     */
    public void showFullscreenGallery(final ResultsDTO resultsDTO, final int resultPosition, final int sortCategory, final int sortTab) {
        sendInAnalytics("Gallery", resultsDTO);
        fullScreenFragment = new ContentGalleryFragment();
        ((ContentGalleryFragment) fullScreenFragment).setFragmentListener(
                new ContentGalleryFragment.FragmentListener() {
                    // Fills the gallery, allows landscape, hides the activity's top bar and
                    // unlocks the right menu once the view is built.
                    @Override
                    public void onCreateView() {
                        ((ContentGalleryFragment) fullScreenFragment).initContent(
                                resultsDTO,
                                resultPosition,
                                sortCategory,
                                sortTab);
                        ((ContentGalleryFragment) fullScreenFragment).setOrientationLandscapeEnable();
                        if (context != null) {
                            ((GenericActivity) context).getTopBarHolder().setVisibility(View.GONE);
                            ((GenericActivity) context).unlockRightMenu();
                        }
                    }

                    // Same cleanup as the video pager: clears the guard and the reference, then
                    // notifies the host.
                    @Override
                    public void onDestroy(int position) {
                        isItemSelected = false;
                        fullScreenFragment = null;
                        if (listener != null) {
                            listener.onDestroy(position);
                        }
                    }

                    @Override
                    public void orientation(boolean isOK) {

                    }

                    @Override
                    public void doneButtonPressed() {
                        if (context!=null)
                        {
                            ((GenericActivity) context).onBackPressed();
                        }
                    }

                    @Override
                    public void onZoom(boolean isZoom) {

                    }
                });

        ((GenericActivity) context).setAddMiddleFragmentBackStack(fullScreenFragment);
        ((GenericActivity) context).ratingPromptContentViewIncrement();
        ((GenericActivity) context).setOnBackPressedListener(new OnBackPressedListener() {
            // Back first closes an open bottom menu; otherwise the handler removes itself and runs
            // the activity's normal back logic. It reads fullScreenFragment at press time.
            @Override
            public void onBackPressed() {
                boolean isBottomMenuShowing = ((ContentGalleryFragment) fullScreenFragment).isBottomMenuShowing();
                if (isBottomMenuShowing) {
                    ((ContentGalleryFragment) fullScreenFragment).closeBottomMenu();

                } else {
                    ((GenericActivity) context).setOnBackPressedListener(null);
                    ((GenericActivity) context).onBackPressedLogic();
                }
            }
        });
    }

    /**
     * Same sequence as the gallery, with the back handler unwinding video and image full-screen
     * states before leaving the article.
     */
    public void showFullscreenArticle(final ResultsDTO resultsDTO, final int resultPosition, final int sortCategory, final int sortTab) {
        sendInAnalytics("Article", resultsDTO);
        fullScreenFragment = new ContentArticleFragment();
        ((ContentArticleFragment) fullScreenFragment).setFragmentListener(
                new ContentArticleFragment.FragmentListener() {
                    @Override
                    public void onCreateView() {
                        ((ContentArticleFragment) fullScreenFragment).initContent(
                                resultsDTO,
                                resultPosition,
                                sortCategory,
                                sortTab);
                        if (context!=null)
                        {
                            ((GenericActivity) context).getTopBarHolder().setVisibility(View.GONE);
                            ((GenericActivity) context).unlockRightMenu();
                        }
                    }

                    @Override
                    public void onDestroy(int position) {
                        isItemSelected = false;
                        fullScreenFragment = null;
                        if (listener != null) {
                            listener.onDestroy(position);
                        }
                    }

                    @Override
                    public void doneButtonPressed() {
                        if (context!=null)
                        {
                            ((GenericActivity) context).onBackPressed();
                        }
                    }
                });

        ((GenericActivity) context).setAddMiddleFragmentBackStack(fullScreenFragment);
        ((GenericActivity) context).ratingPromptContentViewIncrement();
        ((GenericActivity) context).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                // Back closes, in order, an inline video in full screen, then a visible
                // full-screen image, and only then the article itself.
                boolean isFullScreenShowing = ((ContentArticleFragment) fullScreenFragment).isFullScreenShowing();
                if (isFullScreenShowing) {
                    ((ContentArticleFragment) fullScreenFragment).turnOffVideoFullScreen();

                } else if (((ContentArticleFragment) fullScreenFragment).getImageFullScreenContainer().getVisibility() == View.VISIBLE) {
                    ((ContentArticleFragment) fullScreenFragment).turnOffImageFullScreen();
                } else {
                    ((GenericActivity) context).setOnBackPressedListener(null);
                    ((GenericActivity) context).onBackPressedLogic();
                }
            }
        });
    }

    /**
     * Fetches related stories for the opened result unless the feed is on the SORT_TAB_MINE tab;
     * it uses the adapter's own category and tab, not goToContent's arguments.
     */
    public void getRelatedContents(final ResultsDTO resultsDTO, final int resultPosition) {
        if (sortTab != Sort.SORT_TAB_MINE) {
            ContentManager.getInstance(context).getRelatedStories(resultsDTO,
                    sortCategory,
                    sortTab, new ContentManager.ContentListener() {
                        @Override
                        public void success(JSONObject response, int sortCategory, int sortTab) {
                            // On success the list is redrawn and the host is told through
                            // onDestroy with the tapped position; a failed fetch leaves the list
                            // unchanged.
                            notifyDataSetChanged();
                            if (listener != null) {
                                listener.onDestroy(resultPosition);
                            }
                        }

                        @Override
                        public void failed(VolleyError error) {

                        }
                    });
        }
    }

    /**
     * Logs a content view event with the unchanged media type and the title, then a navigation
     * event whose label depends on the feed category.
     */
    public void sendInAnalytics(String mediaType, ResultsDTO resultsDTO) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_type", mediaType);
        bundle.putString("fb_content_id", resultsDTO.title);
        logger.logEvent("fb_mobile_content_view", bundle);

        // The navigation label uses the plural "Videos"; this rename runs after the content view
        // event, which still sends "Video".
        if (mediaType.equalsIgnoreCase("Video")) {
            mediaType = "Videos";
        }
        // Example: a gallery opened from the all-content feed sends "Index: Gallery Select"; from
        // any other category it sends "Gallery Index:Gallery Select".
        if (sortCategory == Sort.SORT_CATEGORY_ALL) {
            AnalyticsManager.getInstance(context).sendGoogleAnalyticCategoryActionLabel("Navigation", "Index: " + mediaType + " Select", resultsDTO.title);
        } else {
            AnalyticsManager.getInstance(context).sendGoogleAnalyticCategoryActionLabel("Navigation", mediaType + " Index:" + mediaType + " Select", resultsDTO.title);
        }
        JSONObject properties = new JSONObject();
        try {
            properties.put("Title", resultsDTO.title);
            properties.put("Category", resultsDTO.vertical);
            properties.put("Media Type", mediaType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when no full-screen item is open; set by each showFullscreen method and cleared in the
     * fragment's onDestroy callback.
     */
    public Fragment getFullScreenFragment() {
        return fullScreenFragment;
    }

    /**
     * Stores the search text and redraws so content rows built from now on highlight it.
     */
    public void setHighlightString(String highlightString) {
        Log.d("Search ALGOLIA", "setHighlightString = " + highlightString);
        this.highlightString = highlightString;
        notifyDataSetChanged();
    }
}

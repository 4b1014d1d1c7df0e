/*
 * Adds pull-to-refresh and scroll reporting to a ListView. onTouchEvent tracks the pull and moves
 * the header by changing its top padding. An internal scroll listener set up in init compares the
 * first child's top between events to report direction and pixel changes, then passes every event
 * on to the outside listener. While refreshing is true no new pull starts, until onRefreshComplete
 * resets it.
 */
package com.talrimex.playboynow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.playboynow.R;

/**
 * ListView with a hidden pull_to_refresh_header row on top. Pulling down while at the top shows
 * the row; releasing once it is fully shown starts a refresh, which lasts until
 * onRefreshComplete. A listener set with setOnScrollListener still gets every scroll event.
 */
public class PullToRefreshListView extends ListView {

    private View header;
    private TextView headerText;
    private View headerProgress;
    /**
     * Natural height, measured once in init; pulls are compared against it, and its negative as
     * top padding hides the header.
     */
    private int headerHeight;

    private boolean refreshable = true;
    private boolean refreshing;
    /** Y of the first move of the current pull, or -1 when not pulling. */
    private float pullStartY = -1;
    /**
     * Half the finger's travel since pullStartY; positive only while the current gesture is a
     * downward pull.
     */
    private float pullDistance;

    private boolean isTouching;
    /**
     * Index and top of the first visible child at the previous scroll event, kept to work out the
     * next change.
     */
    private int lastFirstVisibleItem;
    private int lastTop;

    private OnRefreshListener onRefreshListener;
    private OnSynchronizeScroll onSynchronizeScroll;
    private OnScrollListener outsideScrollListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnSynchronizeScroll {
        /** 1 while the list moves toward later rows, 0 while it moves back toward the top. */
        void onScrollChanged(int direction);

        /** The pixels the rows moved since the last call, positive toward the bottom. */
        void onScrollChangedYPixels(float yPixels, boolean isTouching);
    }

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        headerProgress = header.findViewById(R.id.pull_to_refresh_progress);

        // UNSPECIFIED lets the header report its full natural size before it has been laid out in
        // any parent.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();

        addHeaderView(header);
        resetHeader();

        // Installed through super because this class overrides setOnScrollListener to store the
        // caller's listener; the internal one stays attached and passes events on.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (outsideScrollListener != null) {
                    outsideScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A top can only be read from a visible child; with no children nothing is
                // reported or recorded.
                if (onSynchronizeScroll != null && getChildCount() > 0) {
                    int top = getChildAt(0).getTop();

                    // Changes are reported only while the same row stays first, since the tops of
                    // different rows cannot be compared; the event where the first row changes
                    // only records the new values. Example: a top moving from -40 to -70 reports
                    // direction 1 and -30 pixels.
                    if (firstVisibleItem == lastFirstVisibleItem && top != lastTop) {
                        onSynchronizeScroll.onScrollChanged(top < lastTop ? 1 : 0);
                        onSynchronizeScroll.onScrollChangedYPixels(top - lastTop, isTouching);
                    }

                    lastFirstVisibleItem = firstVisibleItem;
                    lastTop = top;
                }

                if (outsideScrollListener != null) {
                    outsideScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Does not call super, so the internal listener installed in init is never replaced.
        outsideScrollListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnSynchronizeScroll(OnSynchronizeScroll onSynchronizeScroll) {
        this.onSynchronizeScroll = onSynchronizeScroll;
    }

    /**
     * Turns pulling to refresh on or off.
     */
    public void isRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Hides the header again. Safe to call when no refresh is running.
     */
    public void onRefreshComplete() {
        refreshing = false;
        resetHeader();
    }

    private void resetHeader() {
        setHeaderTopPadding(-headerHeight);
        headerProgress.setVisibility(View.GONE);
        headerText.setText("Pull to refresh");
    }

    private void setHeaderTopPadding(int top) {
        header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;

            case MotionEvent.ACTION_MOVE:
                isTouching = true;

                // A move counts as a pull only when pulling is on, no refresh is running, and the
                // list sits at position 0 with its first child's top not above the list edge.
                if (refreshable && !refreshing && getChildCount() > 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0) {
                    // The first qualifying move becomes the origin, so the pull is measured from
                    // where the list reached the top rather than from the down event.
                    if (pullStartY < 0) {
                        pullStartY = event.getY();
                    }

                    // Half the finger's travel, so the header lags behind the finger.
                    pullDistance = (event.getY() - pullStartY) / 2;

                    // Example: with a header 120 px tall, moving from y 300 to y 560 gives a
                    // distance of 130, a top padding of 10 and the release text. Returning true
                    // keeps the move from the list, so the list does not scroll.
                    if (pullDistance > 0) {
                        setHeaderTopPadding((int) pullDistance - headerHeight);
                        headerText.setText(pullDistance >= headerHeight ? "Release to refresh" : "Pull to refresh");
                        return true;
                    }

                    // A move back up collapses the header again and lets the list scroll as usual.
                    setHeaderTopPadding(-headerHeight);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;

                // A release after no downward pull leaves the header alone and passes the event on
                // unchanged.
                if (pullDistance > 0) {
                    // Example: with the 120 px header, a distance of 130 starts a refresh with the
                    // header fully shown at padding 0, while a distance of 80 collapses it.
                    if (pullDistance >= headerHeight) {
                        refreshing = true;
                        setHeaderTopPadding(0);
                        headerProgress.setVisibility(View.VISIBLE);
                        headerText.setText("Loading...");

                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh();
                        }
                    } else {
                        resetHeader();
                    }

                    // The pull kept the moves from the list, so it must not take this as a tap on
                    // a row.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }

                // Cleared on every up or cancel, so the next gesture measures from a fresh origin.
                pullStartY = -1;
                pullDistance = 0;
                break;
        }

        return super.onTouchEvent(event);
    }
}

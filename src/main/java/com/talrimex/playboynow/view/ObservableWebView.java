/*
 * Forwards every scroll change to one optional callback: first the largest scroll offset, worked
 * out as the content range minus the view height, then the new top offset.
 */
package com.talrimex.playboynow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its vertical scroll position and how far it can scroll.
 */
public class ObservableWebView extends WebView {

    private OnScrollChangedCallback onScrollChangedCallback;

    public interface OnScrollChangedCallback {
        /** The new vertical scroll position in pixels. */
        void onScroll(int y);

        /** The largest vertical scroll position in pixels; sent before onScroll. */
        void maxHeight(int maxHeight);
    }

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The parent call comes first, so WebView's own scroll handling runs before the callback.
        super.onScrollChanged(l, t, oldl, oldt);

        if (onScrollChangedCallback != null) {
            // Worked out on every scroll because the content height can change as the page loads;
            // for example content 3000 px tall in a view 1000 px high gives 2000.
            onScrollChangedCallback.maxHeight(computeVerticalScrollRange() - getHeight());
            onScrollChangedCallback.onScroll(t);
        }
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }
}

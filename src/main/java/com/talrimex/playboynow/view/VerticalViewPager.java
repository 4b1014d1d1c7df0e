/*
 * Makes the horizontal ViewPager page vertically without changing its paging logic. Incoming
 * touches are rescaled with x and y swapped, and a page transformer draws each page where a
 * vertical pager would put it. isPagingEnabled gates both touch paths. setScrollVelocity replaces
 * the private scroller so that every page animation runs for one fixed time.
 */
package com.talrimex.playboynow.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that pages up and down. Pages are moved vertically by a page transformer and touches
 * are fed to the horizontal logic with x and y swapped. Swiping can be switched off.
 */
public class VerticalViewPager extends ViewPager {

    private boolean isPagingEnabled = true;

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancels the horizontal slide and slides the page vertically instead.
                page.setTranslationX(page.getWidth() * -position);
                // Example: the next page, at position 1, is laid out one width to the right.
                // Shifted back by the width and down by the height, it sits just below the current
                // page.
                page.setTranslationY(page.getHeight() * position);
            }
        });
        // Turns off the edge glow, which the horizontal logic would draw at the left and right.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Maps y onto the width and x onto the height, so a vertical swipe reads as a horizontal one.
     */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();

        // Example: in a 1080 by 1920 view, a touch at 0, 1920 becomes 1080, 0. Applying the swap
        // twice returns the first point, which onInterceptTouchEvent relies on.
        event.setLocation((event.getY() / height) * width, (event.getX() / width) * height);

        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPagingEnabled) {
            return false;
        }

        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // Children still get the event as it came.
        swapXY(event);

        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off, every touch is reported as not handled.
        return isPagingEnabled && super.onTouchEvent(swapXY(event));
    }

    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }

    /**
     * Every page change, swiped or set, then takes duration milliseconds.
     */
    public void setScrollVelocity(final int duration) {
        try {
            // Reaches ViewPager's private scroller by reflection. If the field can't be found or
            // set, the stack trace is printed and the pager keeps its own animation.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

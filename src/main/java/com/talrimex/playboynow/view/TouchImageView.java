/*
 * Draws the ImageView's normal output under an extra zoom and pan. Pinches and double taps change
 * the zoom through zoomAround, and drags change the pan. After every change, clampAndInvalidate
 * pulls the pan back before the view redraws. zoom, panX and panY are the shared state: onDraw
 * scales by zoom about the view centre and then shifts by the pan, and getImageRect, clampPan and
 * canScrollHorizontally work out the image edges with the same formula. onTouchEvent feeds the
 * scale detector before the gesture detector, so onScroll already knows whether a pinch is under
 * way.
 */
package com.talrimex.playboynow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with a pinch or a double tap and pans while zoomed. The zoom is drawn on
 * top of the image's own scale type, from 1 (as laid out) to MAX_ZOOM. A single tap performs a
 * click. While zoomed in, a parent ViewPager pages only once the image edge is reached.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private Matrix zoomMatrix = new Matrix();
    private float zoom = 1f;
    /**
     * A shift in screen pixels, added after the zoom. A pan of 0 on both axes leaves the zoom
     * centred on the view.
     */
    private float panX;
    private float panY;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Keeps a parent pager from taking over the pinch.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous event, so multiplying it into zoom
                // gives the pinch's running total.
                zoomAround(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Works as a toggle: any zoom above 1 goes back to 1, and otherwise the image
                // zooms to DOUBLE_TAP_ZOOM about the tapped point.
                zoomAround(zoom > 1f ? 1f : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Pans only while zoomed in, and not during a pinch, where zoomAround already
                // places the image.
                if (zoom > 1f && !scaleDetector.isInProgress()) {
                    panX -= distanceX;
                    panY -= distanceY;
                    clampAndInvalidate();
                }
                return true;
            }
        });
    }

    /**
     * Sets the zoom about the view centre, with no pan. 1 shows the image as laid out.
     */
    public void setZoom(float scale) {
        // Unlike zoomAround, this stores the value as given and leaves the pan unclamped. The next
        // pinch or double tap brings the zoom back within 1 and MAX_ZOOM.
        zoom = scale;
        panX = 0;
        panY = 0;
        invalidate();
    }

    /**
     * Zooms to newZoom (kept within 1 and MAX_ZOOM) so the image point under x, y stays there.
     */
    private void zoomAround(float newZoom, float x, float y) {
        newZoom = Math.max(1f, Math.min(MAX_ZOOM, newZoom));
        float factor = newZoom / zoom;

        // Solves for the pan that keeps x fixed under onDraw's mapping, centre + zoom * (p -
        // centre) + pan. Example: width 1000, zooming from 1 to 2 at x 750 with no pan gives
        // factor 2 and panX = 250 - 2 * 250 = -250. The point 750 is then drawn at 500 + 2 * 250 -
        // 250 = 750.
        panX = (x - getWidth() / 2f) - factor * (x - getWidth() / 2f - panX);
        panY = (y - getHeight() / 2f) - factor * (y - getHeight() / 2f - panY);
        zoom = newZoom;
        clampAndInvalidate();
    }

    /**
     * Where the image sits before zooming, in view coordinates.
     */
    private RectF getImageRect() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());

        if (getDrawable() != null) {
            // Mapping the drawable bounds through the image matrix gives where the scale type
            // placed the image. Padding is added because that matrix works inside the padding.
            // Without a drawable, the whole view counts as the image.
            rect.set(getDrawable().getBounds());
            getImageMatrix().mapRect(rect);
            rect.offset(getPaddingLeft(), getPaddingTop());
        }

        return rect;
    }

    /**
     * The pan on one axis that keeps the zoomed image covering the view, or centred when it is
     * smaller than the view.
     */
    private float clampPan(float pan, float start, float end, float size) {
        // The image edges after onDraw's zoom about the view centre, before any pan.
        float zoomedStart = size / 2f + zoom * (start - size / 2f);
        float zoomedEnd = size / 2f + zoom * (end - size / 2f);

        if (zoomedEnd - zoomedStart <= size) {
            // Example: an image from 250 to 750 in a 1000-pixel view, at zoom 1.5, spans 125 to
            // 875. The pan is then 500 - 500 = 0, so the image stays centred.
            return size / 2f - (zoomedStart + zoomedEnd) / 2f;
        }

        // Keeps the start edge at or before 0 and the end edge at or beyond size. Example: size
        // 1000 and image 0 to 1000 at zoom 2 give edges -500 and 1500, so the pan stays between
        // -500 and 500.
        return Math.min(Math.max(pan, size - zoomedEnd), -zoomedStart);
    }

    private void clampAndInvalidate() {
        RectF rect = getImageRect();

        panX = clampPan(panX, rect.left, rect.right, getWidth());
        panY = clampPan(panY, rect.top, rect.bottom, getHeight());
        invalidate();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getImageRect();
        float zoomedStart = getWidth() / 2f + zoom * (rect.left - getWidth() / 2f);
        float zoomedEnd = getWidth() / 2f + zoom * (rect.right - getWidth() / 2f);

        // When the zoomed image fits the width this returns false, so a parent pager can page.
        // Otherwise it returns true while the edge on the asked side still lies outside the view.
        if (zoomedEnd - zoomedStart <= getWidth()) {
            return false;
        }

        // Positive direction reveals more of the right side, which moves the image left.
        return direction > 0 ? panX > getWidth() - zoomedEnd : panX < -zoomedStart;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always claims the touch stream, so both detectors keep getting move and up events after
        // the down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Scales first, then translates, so the pan stays in screen pixels as zoomAround and
        // clampPan assume.
        zoomMatrix.setScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        zoomMatrix.postTranslate(panX, panY);

        canvas.save();
        canvas.concat(zoomMatrix);
        // super.onDraw still applies the scale type's image matrix, so the zoom sits on top of it.
        super.onDraw(canvas);
        canvas.restore();
    }
}

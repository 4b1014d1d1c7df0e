/*
 * Draws a circle outline with an arc on top that starts at the top and sweeps clockwise in
 * proportion to progress out of max. setProgress turns a step count into degrees and redraws, and
 * the oval is sized from the view on its first draw.
 */
package com.talrimex.playboynow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talrimex.playboynow.R;

public class PlayboyProgressBar extends View{

    private RectF oval;
    private Paint backgroundColor;
    private Paint foregroundColor;
    private int max;
    private int percentageProgress;

    public PlayboyProgressBar(Context context) {
        super(context);
        init();
    }

    public PlayboyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayboyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init(){
        backgroundColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundColor.setColor(Color.parseColor("#CCCCCC"));
        backgroundColor.setStyle(Paint.Style.STROKE);
        backgroundColor.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.one_dp) * 2);

        foregroundColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        foregroundColor.setColor(Color.parseColor("#000000"));
        foregroundColor.setStyle(Paint.Style.STROKE);
        foregroundColor.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.one_dp) * 2);

        // The default is five steps, so each step is 72 degrees until setMax changes it.
        max = 5;
        percentageProgress = 0;

    }

    /**
     * This changes colours only and does not invalidate, so the new look appears on the next
     * redraw.
     */
    public void setWhite() {
        backgroundColor.setColor(Color.parseColor("#CCCCCC"));
        foregroundColor.setColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // The oval is fixed on the first draw, inset 3dp from each edge. That pass only builds it
        // and asks for another frame, so later size changes do not resize it.
        if(oval != null) {
            canvas.drawOval(oval, backgroundColor);
            // A start angle of 270 is the top of the oval, and the sweep runs clockwise.
            canvas.drawArc(oval, 270, percentageProgress, false, foregroundColor);
        } else{
            oval = new RectF(
                    getResources().getDimensionPixelOffset(R.dimen.one_dp) * 3,
                    getResources().getDimensionPixelOffset(R.dimen.one_dp) * 3,
                    getWidth() - getResources().getDimensionPixelOffset(R.dimen.one_dp) * 3,
                    getHeight() - getResources().getDimensionPixelOffset(R.dimen.one_dp) * 3);
            invalidate();
        }
    }

    public void setMax(int max) {
        // This does not recompute the arc, so call setProgress afterwards.
        this.max = max;
    }

    public void setProgress(int totalProgress) {
        if (max != 0) {
            // The division happens first in integers. With max 5, a progress of 3 gives 72*3=216
            // degrees; with max 7, each step is 51, so 7 steps reach 357. A max of 0 gives 0
            // instead of dividing by zero.
            percentageProgress = (360 / max) * totalProgress;
        } else {
            percentageProgress = 0;
        }
        invalidate();

    }

}

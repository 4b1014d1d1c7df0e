/*
 * Draws a thin band along the top of the view whose top edge dips into a V-shaped notch at the
 * horizontal centre while the view is selected. setSelected stores the flag and calls invalidate,
 * and onDraw rebuilds both paths from the current width on every pass. Sizes are multiples of the
 * one_dp dimension, read once in init.
 */
package com.talrimex.playboynow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.talrimex.playboynow.R;

public class MainPagerTabArrow extends View {

    private Paint strokeColorBackground;
    private Paint strokeColor;
    private Paint backgroundColor;
    private Path path;
    private Path pathBackround;
    private int fiveDP;
    private int twentyTwoDP;

    /**
     * This is kept apart from View's own selected state because setSelected here does not call
     * super, and isSelected and onDraw read only this field.
     */
    private boolean isSelected;

    public MainPagerTabArrow(Context context) {
        super(context);
        init();
    }

    public MainPagerTabArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainPagerTabArrow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        isSelected = false;
        path = new Path();
        pathBackround = new Path();

        strokeColorBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokeColorBackground.setColor(Color.parseColor("#E6E6E6"));
        strokeColorBackground.setStyle(Paint.Style.STROKE);
        strokeColorBackground.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.one_dp) * 2);

        backgroundColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundColor.setColor(Color.parseColor("#E6E6E6"));


        strokeColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokeColor.setColor(Color.parseColor("#00000000"));
        strokeColor.setStyle(Paint.Style.STROKE);
        strokeColor.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.one_dp) * 2);
        fiveDP = getResources().getDimensionPixelOffset(R.dimen.one_dp) * 5;
        twentyTwoDP = getResources().getDimensionPixelOffset(R.dimen.one_dp) * 22;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);

        path.reset();
        pathBackround.reset();
        // This builds a closed outline from the top edge (with the notch when selected), then the
        // right edge and a bottom edge at y=(int)(fiveDP*1.1). With one_dp of 3px, fiveDP is 15
        // and the band is 16 high, so the notch runs from w/2-15 down to (w/2,16) and back up at
        // w/2+15.
        pathBackround.moveTo(0, 0);
        pathBackround.lineTo(getWidth() / 2 - fiveDP, 0);
        if (isSelected) {
            pathBackround.lineTo(getWidth()/2, (int)(fiveDP * 1.1));
            pathBackround.lineTo(getWidth() / 2 + fiveDP, 0);
        }
        pathBackround.lineTo(getWidth(), 0);
        pathBackround.lineTo(getWidth(), (int)(fiveDP * 1.1));
        pathBackround.lineTo(0, (int)(fiveDP * 1.1));
        pathBackround.close();
        // This open path traces only the top edge, notch included, so the last draw strokes just
        // that edge.
        path.moveTo(0, 0);
        path.lineTo(getWidth()/2 - fiveDP, 0);
        if (isSelected) {
            path.lineTo(getWidth()/2, (int)(fiveDP * 1.1));
            path.lineTo(getWidth() / 2 + fiveDP, 0);
        }
        path.lineTo(getWidth(), 0);
        // The band is filled first and then stroked in the same colour with a 2dp line, which
        // covers its edges.
        canvas.drawPath(pathBackround, backgroundColor);
        canvas.drawPath(pathBackround, strokeColorBackground);
        canvas.drawPath(path, strokeColor);
    }
}

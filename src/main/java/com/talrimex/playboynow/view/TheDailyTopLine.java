/*
 * Draws a horizontal line near the top of the view with a small triangular peak close to its left
 * end. The path is rebuilt in onDraw from the current width, and sizes come from the one_dp
 * dimension, read once in init.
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

public class TheDailyTopLine extends View {

    private Paint strokeColor;
    private Paint backgroundColor;
    private Path path;
    private int fiveDP;
    private int twentyTwoDP;

    public TheDailyTopLine(Context context) {
        super(context);
        init();
    }

    public TheDailyTopLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TheDailyTopLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        path = new Path();
        backgroundColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundColor.setColor(Color.parseColor("#E6E6E6"));
        strokeColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokeColor.setColor(Color.parseColor("#000000"));
        strokeColor.setStyle(Paint.Style.STROKE);
        strokeColor.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.one_dp) * 2);
        fiveDP = getResources().getDimensionPixelOffset(R.dimen.one_dp) * 5;
        twentyTwoDP = getResources().getDimensionPixelOffset(R.dimen.one_dp) * 22;
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);

        path.reset();
        // The baseline y is (int)(fiveDP*1.1). With one_dp of 2px that is 11, giving the points
        // (0,11), (20,11), a peak at (30,0), then (40,11) and (width,11).
        path.moveTo(0, (int)(fiveDP * 1.1));
        path.lineTo(fiveDP * 2,(int)(fiveDP * 1.1));
        path.lineTo(fiveDP * 3, 0);
        path.lineTo(fiveDP * 4, (int)(fiveDP * 1.1));
        path.lineTo(getWidth(), (int)(fiveDP * 1.1));
        // Filling the open path closes it along the baseline, so only the triangle is filled, and
        // the stroke then draws the whole line.
        canvas.drawPath(path, backgroundColor);
        canvas.drawPath(path, strokeColor);
    }
}

/*
 * Text view whose font comes only from the style passed to the two-argument setTypeface: bold
 * picks FontsManager typeface 2, every other style typeface 0. No constructor sets a font itself,
 * so the font changes only when that setter is called.
 */
package com.talrimex.playboynow.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talrimex.playboynow.util.FontsManager;

public class PlayboyLatoTextView extends TextView {

    public PlayboyLatoTextView(Context context) {
        super(context);
    }

    public PlayboyLatoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        invalidate();
    }

    public PlayboyLatoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface(Typeface tf, int style) { // The given typeface is ignored; the Lato font is chosen by style only.
        // In the layout editor nothing is set, so the view keeps its current font there.
        if (!isInEditMode()) {
            // Only an exact BOLD maps to 2; ITALIC and BOLD_ITALIC both fall through to 0.
            if (style == Typeface.BOLD) {
                super.setTypeface(FontsManager.getInstance(getContext()).getTypeface(2));
            } else {
                super.setTypeface(FontsManager.getInstance(getContext()).getTypeface(0));
            }
        }
    }
}

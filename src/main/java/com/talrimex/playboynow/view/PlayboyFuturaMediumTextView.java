/*
 * Text view that always draws in the typeface FontsManager returns for 31, applied in each
 * constructor so XML inflation and code creation behave alike.
 */
package com.talrimex.playboynow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talrimex.playboynow.util.FontsManager;

public class PlayboyFuturaMediumTextView extends TextView {

    public PlayboyFuturaMediumTextView(Context context) {
        super(context);
        // Runs after the superclass constructor, so it overrides any font from attributes or
        // style.
        if (context != null)
            super.setTypeface(FontsManager.getInstance(getContext()).getTypeface(31));
    }

    public PlayboyFuturaMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context != null)
            super.setTypeface(FontsManager.getInstance(getContext()).getTypeface(31));
    }

    public PlayboyFuturaMediumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context != null)
            super.setTypeface(FontsManager.getInstance(getContext()).getTypeface(31));
    }
}

/*
 * Text view that always draws in the typeface FontsManager returns for 41. Each of the three
 * constructors sets it, so views inflated from XML and views built in code both get it.
 */
package com.talrimex.playboynow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talrimex.playboynow.util.FontsManager;

public class PlayboyFuturaBoldCondensedTextView extends TextView {

    public PlayboyFuturaBoldCondensedTextView(Context context) {
        super(context);
        // Set after the superclass constructor, so it replaces any typeface that XML attributes or
        // a style applied.
        if (context != null)
            super.setTypeface(FontsManager.getInstance(getContext()).getTypeface(41));
    }

    public PlayboyFuturaBoldCondensedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context != null)
            super.setTypeface(FontsManager.getInstance(getContext()).getTypeface(41));
    }

    public PlayboyFuturaBoldCondensedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context != null)
            super.setTypeface(FontsManager.getInstance(getContext()).getTypeface(41));
    }
}

/*
 * A TextView that, once constructed, swaps its typeface for the one FontsManager returns for index
 * 37. All three View constructors do the same step, so the font applies whether the view is made
 * in code or inflated from XML.
 */
package com.talrimex.playboynow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talrimex.playboynow.util.FontsManager;

public class RabbitSlabMediumItalicTextView extends TextView {

    public RabbitSlabMediumItalicTextView(Context context) {
        super(context);
        if (context != null) {
            // getContext() here returns the context just passed to super, so this matches using
            // context directly.
            super.setTypeface(FontsManager.getInstance(getContext()).getTypeface(37));
        }
    }

    public RabbitSlabMediumItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context != null) {
            super.setTypeface(FontsManager.getInstance(getContext()).getTypeface(37));
        }
    }

    public RabbitSlabMediumItalicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context != null) {
            super.setTypeface(FontsManager.getInstance(getContext()).getTypeface(37));
        }
    }

}

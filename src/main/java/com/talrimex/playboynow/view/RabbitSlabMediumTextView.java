/*
 * A TextView that, once constructed, swaps its typeface for the one FontsManager returns for index
 * 35. All three View constructors do the same step, so the font applies whether the view is made
 * in code or inflated from XML.
 */
package com.talrimex.playboynow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talrimex.playboynow.util.FontsManager;

public class RabbitSlabMediumTextView extends TextView {

    public RabbitSlabMediumTextView(Context context) {
        super(context);
        if (context != null) {
            super.setTypeface(FontsManager.getInstance(getContext()).getTypeface(35));
        }
    }

    public RabbitSlabMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context != null) {
            // This runs after super has read attrs and style, so an XML typeface is overwritten.
            super.setTypeface(FontsManager.getInstance(getContext()).getTypeface(35));
        }
    }

    public RabbitSlabMediumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context != null) {
            super.setTypeface(FontsManager.getInstance(getContext()).getTypeface(35));
        }
    }

}

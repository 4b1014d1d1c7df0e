/*
 * A TextView that, once constructed, swaps its typeface for the one FontsManager returns for index
 * 34. All three View constructors do the same step, so the font applies whether the view is made
 * in code or inflated from XML.
 */
package com.talrimex.playboynow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talrimex.playboynow.util.FontsManager;

public class AlrightSansRegularTextView extends TextView {

    public AlrightSansRegularTextView(Context context) {
        super(context);
        if (context != null) {
            super.setTypeface(FontsManager.getInstance(context).getTypeface(34));
        }
    }

    public AlrightSansRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after super has read attrs and style, so any typeface given in XML is
        // replaced.
        if (context != null) {
            super.setTypeface(FontsManager.getInstance(context).getTypeface(34));
        }
    }

    public AlrightSansRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context != null) {
            super.setTypeface(FontsManager.getInstance(context).getTypeface(34));
        }
    }

}

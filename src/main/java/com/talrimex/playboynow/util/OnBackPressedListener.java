/*
 * A single callback with no arguments and no result, so the implementer does all of the back
 * handling itself.
 */
package com.talrimex.playboynow.util;

/**
 * Lets a fragment take over the back button of its activity.
 */
public interface OnBackPressedListener {
    void onBackPressed();
}

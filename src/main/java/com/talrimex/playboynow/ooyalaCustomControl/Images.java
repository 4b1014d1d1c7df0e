/*
 * Multiplies dp by the display density and rounds to the nearest pixel; for example 16 dp at
 * density 1.5 gives 24 pixels.
 */
package com.talrimex.playboynow.ooyalaCustomControl;

import android.content.Context;

public class Images {

	/** Converts density-independent pixels to pixels for the screen of {@code context}. */
	public static int dpToPixels(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}

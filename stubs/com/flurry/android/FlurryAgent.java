package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK: there is no analytics service here, so it only logs.
 */
public class FlurryAgent {

    public static void onStartSession(Context context, String apiKey) {
        Log.d("FlurryAgent", "onStartSession");
    }

    public static void onEndSession(Context context) {
        Log.d("FlurryAgent", "onEndSession");
    }
}

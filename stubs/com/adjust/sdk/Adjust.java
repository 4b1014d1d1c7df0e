package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for the Adjust SDK: there is no attribution service here, so it only logs.
 */
public class Adjust {

    /**
     * The config is ignored, so no tracking starts.
     */
    public static void onCreate(AdjustConfig config) {
        Log.d("Adjust", "onCreate");
    }

    public static void onResume() {
        Log.d("Adjust", "onResume");
    }

    public static void onPause() {
        Log.d("Adjust", "onPause");
    }
}

package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the comScore analytics SDK: there is no measurement service here, so it only logs.
 */
public class comScore {

    /**
     * Context, secret and C2 are dropped, so nothing is configured.
     */
    public static void setAppContext(Context context) {
    }

    public static void setPublisherSecret(String secret) {
    }

    public static void setCustomerC2(String c2) {
    }

    public static void onEnterForeground() {
        Log.d("comScore", "onEnterForeground");
    }

    public static void onExitForeground() {
        Log.d("comScore", "onExitForeground");
    }
}

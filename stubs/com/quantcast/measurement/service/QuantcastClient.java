package com.quantcast.measurement.service;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Quantcast measurement SDK: there is no measurement service here, so it only
 * logs.
 */
public class QuantcastClient {

    public static void activityStart(Activity activity, String apiKey, String userId, String[] labels) {
        Log.d("QuantcastClient", "activityStart " + activity.getClass().getSimpleName());
    }

    public static void activityStop() {
        Log.d("QuantcastClient", "activityStop");
    }
}

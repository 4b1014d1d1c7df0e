package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the Fabric kit loader: starts nothing.
 */
public class Fabric {

    public static void with(Context context, Crashlytics crashlytics) {
    }
}

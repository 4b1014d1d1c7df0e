package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry point: there is no Facebook service here, so it keeps
 * nothing.
 */
public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}

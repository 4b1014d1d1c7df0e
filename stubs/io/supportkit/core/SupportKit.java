package io.supportkit.core;

import android.app.Application;

/**
 * Stand-in for the SupportKit in-app support SDK: there is no support service here, so it keeps
 * nothing.
 */
public class SupportKit {

    public static void init(Application application, String appToken) {
    }
}

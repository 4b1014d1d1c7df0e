package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker: there is no analytics service here, so each hit is
 * logged with the current screen name.
 */
public class Tracker {

    private String screenName;

    /**
     * Ignored; the real tracker then adds the advertising ID to its hits.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", "screen " + screenName + " hit " + hit);
    }
}

/*
 * Sends usage data to two places: the Google Analytics app tracker owned by the application
 * object, and the Welmelio SDK singleton. Each Google Analytics method looks up the tracker again
 * through the application context, so that context must belong to an app whose application class
 * is PlayboyApplication. The class keeps no analytics state of its own, and one shared instance
 * comes from getInstance.
 */
package com.talrimex.playboynow.manager;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welmelio.sdk.Welmelio;
import com.talrimex.playboynow.generic.PlayboyApplication;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {
    private static AnalyticsManager instance;
    private Context context;

    public AnalyticsManager(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public static AnalyticsManager getInstance(Context context){
        if (instance == null){
            instance = new AnalyticsManager(context);
        }

        return instance;
    }

    //**
    //* Enable Advertising ID collection and reporting.
    //*/
    public void sendGoogleAnalyticsAdvertisingEnable(boolean isEnable) {
        // The cast throws ClassCastException if the application object is not a
        // PlayboyApplication.
        Tracker t = ((PlayboyApplication)context.getApplicationContext()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(isEnable);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    //**
    //* Send Screen name
    //*/
    public void sendGoogleAnalyticScreenName(String screenName) {
        Tracker t = ((PlayboyApplication)context.getApplicationContext()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
        // The screen name is set on the tracker itself, so it stays attached to later hits from
        // this tracker until it is changed. The custom dimension below is set on the builder and
        // applies to that one hit only.
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    //**
    //* Send action
    //*/
    public void sendGoogleAnalyticCategoryActionLabel(String category, String action, String label) {
        Tracker t = ((PlayboyApplication)context.getApplicationContext()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    //**
    //* Send custom dimension
    //*/
    public void sendGoogleAnalyticsCustomDimension(int key, String value) {
        Tracker t = ((PlayboyApplication)context.getApplicationContext()).getTracker(PlayboyApplication.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.AppViewBuilder()
                .setCustomDimension(key, value)
                .build());
    }

    //**
    //* Welmelio
    //*/
    public void welmelioSetUsersAttributes(String... keyValue) {
        Map<String, String> attributes = new HashMap<>();

        // Arguments are read as key, value pairs, so ("plan", "free", "lang", "en") gives
        // {plan=free, lang=en}. A repeated key keeps its last value, and no arguments send an
        // empty map. An odd count throws ArrayIndexOutOfBoundsException at the last key before
        // anything is sent.
        for (int i = 0; i < keyValue.length; i = i + 2) {
            attributes.put(keyValue[i], keyValue[i + 1]);
        }

        Welmelio.getInstance().setUserAttributes(attributes);
    }

    public void welmelioTrackEvents(String event) {
        Welmelio.getInstance().trackEvent(event);
    }
}

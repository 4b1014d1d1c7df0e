/*
 * The real SDK's names carry an fb_ prefix, unlike these values.
 */
package com.facebook.appevents;

/**
 * Stand-in for Facebook's app event names and parameter names used by the app.
 */
public class AppEventsConstants {

    public static final String EVENT_NAME_UNLOCKED_ACHIEVEMENT = "unlocked_achievement";
    public static final String EVENT_NAME_VIEWED_CONTENT = "viewed_content";
    public static final String EVENT_PARAM_CONTENT_TYPE = "content_type";
    public static final String EVENT_PARAM_CONTENT_ID = "content_id";
    public static final String EVENT_PARAM_DESCRIPTION = "description";
}

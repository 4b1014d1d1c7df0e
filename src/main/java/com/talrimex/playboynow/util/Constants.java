/*
 * Besides fixed settings, it holds screen size, running flags, ad counters and a sign-in verifier
 * as non-final statics that any class can overwrite at runtime.
 */
package com.talrimex.playboynow.util;

/**
 * App-wide flags and settings. The server settings point the app at this machine's stub server;
 * the system properties stub.port and stub.wsPort move it.
 */
public class Constants {

    public static boolean IS_PRODUCTION = false;

    public static String GOOGLE_ANALYTICS_TRACKING_ID = "UA-00000000-0";

    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    public static boolean IS_ACTIVITY_RUNNING = false;
    public static boolean IS_MAIN_ACTIVITY_RUNNING = false;

    public static int AD_VIDEO_COUNTER = 1;
    public static boolean AD_IS_FIRST_VIDEO = true;

    public static String GOOGLE_SIGN_IN_VERIFIER;

    public static String SERVER_HOST = "localhost";
    /**
     * Integer.getInteger falls back to 8089 when the property is missing or not a number; for
     * example stub.port=9000 puts port 9000 into SERVER_URL.
     */
    public static String SERVER_URL = "http://" + SERVER_HOST + ":" + Integer.getInteger("stub.port", 8089);
    /**
     * This and the URLs below are built once, when the class is initialized; changing SERVER_HOST
     * or SERVER_URL later does not update them.
     */
    public static String CONFIG_URL = SERVER_URL + "/config";
    public static String PUSHER_HOST = SERVER_HOST;
    public static int PUSHER_PORT = Integer.getInteger("stub.wsPort", 8090);
    public static String GOOGLE_TOKEN_URL = SERVER_URL + "/oauth2/v4/token";
    public static String IMAGE_FETCH_BASE = SERVER_URL + "/digital/image/fetch/c_fill%2Cg_face%2Ch_0.7%2Cq_80%2Cw_0.7/";
}

package com.comscore.streaming;

import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for comScore's streaming tag: there is no measurement service here, so it only logs.
 */
public class StreamingTag {

    public void playAdvertisement() {
        Log.d("StreamingTag", "playAdvertisement");
    }

    /**
     * The metadata only reaches the log; nothing is measured.
     */
    public void playContentPart(HashMap<String, String> metadata) {
        Log.d("StreamingTag", "playContentPart " + metadata);
    }

    public void stop() {
        Log.d("StreamingTag", "stop");
    }
}

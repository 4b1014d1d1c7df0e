package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Stand-in for the advertising ID client: there is no ad service here, so the ID is all zeros.
 */
public class AdvertisingIdClient {

    public static class Info {

        public String getId() {
            return "00000000-0000-0000-0000-000000000000";
        }
    }

    /**
     * Answers at once on any thread; the real call blocks and throws on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }
}

package com.facebook;

import android.content.Intent;

/**
 * Stand-in for Facebook's activity-result router: the login stand-in answers by itself, so
 * results forwarded here are ignored.
 */
public class CallbackManager {

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

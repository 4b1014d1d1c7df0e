package io.supportkit.ui;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for SupportKit's conversation screen: there is no support service here, so it only
 * logs that the screen was asked for.
 */
public class ConversationActivity {

    public static void show(Context context) {
        Log.d("SupportKit", "ConversationActivity.show");
    }
}

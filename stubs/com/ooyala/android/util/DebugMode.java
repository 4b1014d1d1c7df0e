// Stand-in for the video player SDK's debug logging.
package com.ooyala.android.util;

import android.util.Log;

public class DebugMode {
	public static void logV(String tag, String message) {
		Log.v(tag, message);
	}
}

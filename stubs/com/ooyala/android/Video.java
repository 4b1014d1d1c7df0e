// Stand-in for the video player SDK's current item. Stand-in videos are never live streams.
package com.ooyala.android;

public class Video {
	public boolean isLive() {
		return false;
	}
}

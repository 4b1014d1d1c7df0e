// Stand-in for the video player SDK's IMA ad manager. It fetches no ad; it only tells the player
// whether an ad URL is set, so the player plays a stand-in ad before the next embed code.
package com.ooyala.android.imasdk;

import com.ooyala.android.OoyalaPlayer;

public class OoyalaIMAManager {
	private final OoyalaPlayer player;

	public OoyalaIMAManager(OoyalaPlayer player) {
		this.player = player;
	}

	public void setAdUrlOverride(String adUrl) {
		player.setAdUrl(adUrl);
	}
}

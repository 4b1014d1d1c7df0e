// Stand-in for the video player SDK's layout controller: it owns the player shown in a layout and
// passes the fullscreen button setting on to the inline controls.
package com.ooyala.android.ui;

import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.OoyalaPlayerLayout;
import com.ooyala.android.PlayerDomain;

public class OoyalaPlayerLayoutController {
	private final OoyalaPlayer player = new OoyalaPlayer();
	private AbstractDefaultOoyalaPlayerControls inlineControls;
	private boolean fullscreenButtonShowing = true;

	/**
	 * pcode and domain are dropped; in the SDK they set the provider and domain used for
	 * authorization.
	 */
	public OoyalaPlayerLayoutController(OoyalaPlayerLayout layout, String pcode, PlayerDomain domain) {
		layout.setLayoutController(this);
	}

	public OoyalaPlayer getPlayer() {
		return player;
	}

	public void setInlineControls(AbstractDefaultOoyalaPlayerControls controls) {
		inlineControls = controls;
		controls.setFullscreenButtonShowing(fullscreenButtonShowing);
	}

	public void setFullscreenButtonShowing(boolean showing) {
		fullscreenButtonShowing = showing;
		if (inlineControls != null) {
			inlineControls.setFullscreenButtonShowing(showing);
		}
	}

	public void showClosedCaptionsMenu() {
		// Stand-in videos have no captions, so there is no menu to show.
	}
}

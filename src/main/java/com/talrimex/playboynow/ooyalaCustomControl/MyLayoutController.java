/*
 * Adds no behavior of its own: the layout, pcode and domain go straight to the superclass
 * constructor, so it acts exactly like its parent.
 */
package com.talrimex.playboynow.ooyalaCustomControl;

import com.ooyala.android.OoyalaPlayerLayout;
import com.ooyala.android.PlayerDomain;
import com.ooyala.android.ui.OoyalaPlayerLayoutController;

/** Layout controller for the video player, used with {@link MyInlineControlsV3}. */
public class MyLayoutController extends OoyalaPlayerLayoutController {

	public MyLayoutController(OoyalaPlayerLayout layout, String pcode, PlayerDomain domain) {
		super(layout, pcode, domain);
	}
}

// Stand-in for the video player SDK's player view: an empty FrameLayout that the controls are added
// to. No video is drawn.
package com.ooyala.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ooyala.android.ui.OoyalaPlayerLayoutController;

public class OoyalaPlayerLayout extends FrameLayout {
	private OoyalaPlayerLayoutController layoutController;

	public OoyalaPlayerLayout(Context context) {
		super(context);
	}

	public OoyalaPlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OoyalaPlayerLayoutController getLayoutController() {
		return layoutController;
	}

	public void setLayoutController(OoyalaPlayerLayoutController layoutController) {
		this.layoutController = layoutController;
	}
}

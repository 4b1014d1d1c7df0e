// Stand-in for the video player SDK's base class of player controls. Subclasses build their views
// into _baseLayout and add them to _layout in setupControls; the controls observe the player.
package com.ooyala.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.OoyalaPlayerLayout;

import java.util.Observer;

public abstract class AbstractDefaultOoyalaPlayerControls implements Observer {
	protected OoyalaPlayer _player;
	protected OoyalaPlayerLayout _layout;
	protected FrameLayout _baseLayout;
	protected boolean _isPlayerReady;
	protected boolean _isVisible;

	public void setParentLayout(OoyalaPlayerLayout layout) {
		_layout = layout;
	}

	public void setOoyalaPlayer(OoyalaPlayer player) {
		_player = player;
		player.addObserver(this);
	}

	public void show() {
		_baseLayout.setVisibility(View.VISIBLE);
		_isVisible = true;
	}

	public void hide() {
		_baseLayout.setVisibility(View.GONE);
		_isVisible = false;
	}

	public boolean isShowing() {
		return _isVisible;
	}

	public abstract int bottomBarOffset();

	public abstract void setFullscreenButtonShowing(boolean showing);

	protected abstract void updateButtonStates();

	protected abstract void setupControls();

	protected static class FullscreenButton extends View {
		public FullscreenButton(Context context) {
			super(context);
		}

		public void setFullscreen(boolean fullscreen) {
			setSelected(fullscreen);
		}
	}

	protected static class ClosedCaptionsButton extends View {
		public ClosedCaptionsButton(Context context) {
			super(context);
		}
	}
}

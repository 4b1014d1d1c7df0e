// Stand-in for the video player SDK's player. It renders nothing and loads nothing: a playing
// video is a playhead moved on the main looper every TICK_MS until DURATION_MS, then playCompleted.
// If an ad URL is set (OoyalaIMAManager), each new embed code first plays an AD_DURATION_MS ad.
// Observers get an OoyalaNotification for every change.
package com.ooyala.android;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Observable;
import java.util.Set;

public class OoyalaPlayer extends Observable {
	public enum State {
		INIT, LOADING, READY, PLAYING, PAUSED, SUSPENDED, ERROR
	}

	public enum SeekStyle {
		ENHANCED
	}

	/** Length of every video; tests may lower it. */
	public static int DURATION_MS = 30000;
	/** Length of the ad played before a video when an ad URL is set; tests may lower it. */
	public static int AD_DURATION_MS = 5000;
	private static final int TICK_MS = 250;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			playhead = Math.min(playhead + TICK_MS, getDuration());
			if (playhead < getDuration()) {
				handler.postDelayed(this, TICK_MS);
				send("timeChanged");
			}
			else if (adPlaying) {
				adPlaying = false;
				playhead = 0;
				handler.postDelayed(this, TICK_MS);
				send("adCompleted");
				send("stateChanged");
				send("playStarted");
			}
			else {
				setState(State.PAUSED);
				send("playCompleted");
			}
		}
	};

	private State state = State.INIT;
	private State stateBeforeSuspend;
	private String embedCode;
	private String adUrl;
	private boolean adPending;
	private boolean adPlaying;
	private int playhead;
	private boolean fullscreen;

	/** Called by OoyalaIMAManager; null means no ad. */
	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public boolean setEmbedCode(String embedCode) {
		if (embedCode == null) {
			return false;
		}
		handler.removeCallbacks(tick);
		this.embedCode = embedCode;
		playhead = 0;
		adPlaying = false;
		adPending = adUrl != null;
		// Every notification up to READY goes out before this returns; the SDK authorizes and
		// loads metadata over the network and notifies later.
		setState(State.LOADING);
		send("authorizationReady");
		send("metadataReady");
		setState(State.READY);
		return true;
	}

	public String getEmbedCode() {
		return embedCode;
	}

	public void play() {
		if (embedCode == null || state == State.PLAYING) {
			return;
		}
		if (adPending) {
			adPending = false;
			adPlaying = true;
			playhead = 0;
			send("adStarted");
		}
		else if (playhead >= getDuration()) {
			playhead = 0;
		}
		boolean contentStarts = !adPlaying && playhead == 0;
		handler.postDelayed(tick, TICK_MS);
		setState(State.PLAYING);
		if (contentStarts) {
			send("playStarted");
		}
	}

	public void pause() {
		if (state == State.PLAYING) {
			handler.removeCallbacks(tick);
			setState(State.PAUSED);
		}
	}

	public void suspend() {
		if (state != State.SUSPENDED) {
			handler.removeCallbacks(tick);
			stateBeforeSuspend = state;
			setState(State.SUSPENDED);
		}
	}

	public void resume() {
		if (state == State.SUSPENDED) {
			if (stateBeforeSuspend == State.PLAYING) {
				play();
			}
			else {
				setState(stateBeforeSuspend);
			}
		}
	}

	/** Ads cannot be seeked. */
	public void seek(int timeMs) {
		if (!adPlaying) {
			playhead = Math.max(0, Math.min(timeMs, getDuration()));
		}
	}

	public void seekToPercent(int percent) {
		seek(percent * getDuration() / 100);
	}

	/** Of the ad while one plays, else of the video. */
	public int getPlayheadTime() {
		return playhead;
	}

	public int getPlayheadPercentage() {
		return playhead * 100 / getDuration();
	}

	public int getBufferPercentage() {
		// Always full, as nothing streams; the SDK reports the buffered share.
		return 100;
	}

	/** Of the ad while one plays, else of the video. */
	public int getDuration() {
		return adPlaying ? AD_DURATION_MS : DURATION_MS;
	}

	public boolean isPlaying() {
		return state == State.PLAYING;
	}

	public boolean isAdPlaying() {
		return adPlaying;
	}

	public boolean isShowingAd() {
		return adPlaying;
	}

	public State getState() {
		return state;
	}

	public SeekStyle getSeekStyle() {
		return SeekStyle.ENHANCED;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
	}

	public Video getCurrentItem() {
		return embedCode == null ? null : new Video();
	}

	public Set<String> getAvailableClosedCaptionsLanguages() {
		return Collections.emptySet();
	}

	private void setState(State state) {
		this.state = state;
		send("stateChanged");
	}

	private void send(String name) {
		setChanged();
		notifyObservers(new OoyalaNotification(name));
	}
}

/*
 * Drives a custom inline overlay for an Ooyala player: it inflates its own layout above the
 * library's base container, wires the buttons either to the player or to an OoyalaController, and
 * refreshes itself as an Observer. Each call to update moves the seek bar and time labels, hides
 * the overlay about five playhead seconds after it was shown, asks the controller for up-next in
 * the final eight seconds, and reacts to ad and state notifications. Seek-bar callbacks pause
 * playback during a drag and resume it afterwards. Controller callbacks are skipped while no
 * controller has been set.
 */
package com.talrimex.playboynow.ooyalaCustomControl;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.NetworkImageView;
import com.ooyala.android.OoyalaNotification;
import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.OoyalaPlayerLayout;
import com.ooyala.android.ui.AbstractDefaultOoyalaPlayerControls;
import com.ooyala.android.util.DebugMode;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.manager.ContentManager;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.network.VolleySingleton;

import java.util.Observable;
import java.util.Observer;

/** Implements custom inline controls for Ooyala Player.
 * 
 * These controls are functional implementations of the inline controls for {@link OoyalaPlayer}.
 * They include play/pause toggles, a seek bar, a fullscreen toggle button, a top bar, a description
 * drawer and an up-next bar.
 * 
 * @see OoyalaPlayer
 */
public class MyInlineControlsV3 extends AbstractDefaultOoyalaPlayerControls implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, Observer {
  private static final String TAG = "DefaultOoyalaPlayerInlineControls";
  /**
   * Threshold in whole seconds of remaining time; while playing, update calls showingUpNext once
   * fewer remain, e.g. duration 120000 ms and playhead 113000 ms leave 7 seconds, which triggers
   * it.
   */
  private static final int SECONDS_TO_SHOW_UP_NEXT = 8;

  /**
   * Root of the inflated custom layout; it sits above the base container and is also the tap
   * target that toggles the whole overlay.
   */
  private View contentView = null;


  private FrameLayout _bottomBar = null;
  private LinearLayout _seekWrapper = null;
  private LinearLayout _liveWrapper = null;
  private ToggleButton _playPause = null;
  /**
   * A third play/pause toggle kept in sync by updateButtonStates; it is hidden right after
   * inflation.
   */
  private ToggleButton playPauseFull = null;
  private ToggleButton _playPauseSeek = null;
  private FullscreenButton _fullscreen = null;
  private ClosedCaptionsButton _closedCaptions = null;
  private SeekBar _seek = null;
  private TextView _currTime = null;
  private TextView _duration = null;
  private TextView _liveIndicator = null;

  private LinearLayout topBar;

  private TextView doneButton;
  private ToggleButton heartToggle;
  private TextView likeCount;

  private ImageView shareButton;
  private ImageView expandExtras;

  private FrameLayout descriptionContainer;
  private TextView title;
  private TextView description;

  private LinearLayout upNextBar;
  private NetworkImageView seriesIcon;
  private TextView seriesTitle;
  private NetworkImageView nextVideoImage;

  private ProgressBar _spinner = null;
  /**
   * True between the start and end of a seek-bar drag; while set, update leaves the bar's progress
   * alone so it does not fight the user's thumb.
   */
  private boolean _seeking;
  /**
   * Whether playback was running when the drag began, so onStopTrackingTouch knows whether to
   * resume.
   */
  private boolean _wasPlaying;
  private boolean _fullscreenButtonShowing = true;
  /**
   * 0 means the overlay was just shown and waits for a reference, and -1 is set by hideCustom;
   * otherwise it holds the playhead second captured at the first update after showing, e.g.
   * captured 42 hides the overlay when the playhead reaches 47.
   */
  private int screenIsVisibleDuration;
  private OoyalaController listener;

  
  /** Constructor.
   * 
   * @param contentPlayer    The OoyalaPlayer to be controlled.
   * @param playerLayout     The OoyalaPlayerLayout that is displaying {@code contentPlayer}.
   */
	public MyInlineControlsV3(OoyalaPlayer contentPlayer,
			OoyalaPlayerLayout playerLayout) {
		// The parent layout and player must be set before setupControls, which reads _layout and
		// _player.
		super();
		this.setParentLayout(playerLayout);
		this.setOoyalaPlayer(contentPlayer);
		setupControls();

	}

	/**
	 * Receives done, heart, share, description, next-video and up-next events.
	 */
	public void setOoyalaController(OoyalaController ooyalaController) {
		listener = ooyalaController;

	}

	@SuppressLint("NewApi")
	@Override
	protected void updateButtonStates() {
		// Only _playPause is null-checked; the other two toggles come from the same inflated
		// layout and are assigned together, and all three mirror isPlaying.
		if (_playPause != null) {
			_playPause.setChecked(_player.isPlaying());
			_playPauseSeek.setChecked(_player.isPlaying());
			playPauseFull.setChecked(_player.isPlaying());
		}

		if (_fullscreen != null) {
			_fullscreen.setFullscreen(_player.isFullscreen());
			_fullscreen.setVisibility(_fullscreenButtonShowing ? View.VISIBLE
					: View.GONE);
		}

		// Live items hide the seek row entirely; on-demand items keep it visible but disabled
		// while an ad plays.
		if (_seekWrapper != null && _player.getCurrentItem() != null) {
			if (_player.getCurrentItem().isLive()) {
				_seekWrapper.setVisibility(View.GONE);
			} else {
				_seekWrapper.setVisibility(View.VISIBLE);
				_seekWrapper.setEnabled(!_player.isAdPlaying());
			}
		}

		if (_liveWrapper != null && _player.getCurrentItem() != null) {
			_liveWrapper
					.setVisibility(_player.getCurrentItem().isLive() ? View.VISIBLE
							: View.GONE);
			// setAlpha needs API 11, so older devices keep the live row fully opaque during ads.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				_liveWrapper.setAlpha(_player.isShowingAd() ? 0.4f : 1.0f);
			}
		}

		// The captions button appears only with a current item, no ad showing and at least one
		// caption language available.
		if (_closedCaptions != null && _player.getCurrentItem() != null
				&& !_player.isShowingAd()) {
			_closedCaptions.setVisibility(!_player
					.getAvailableClosedCaptionsLanguages().isEmpty() ? View.VISIBLE
					: View.GONE);
		} else {
			_closedCaptions.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setupControls() {

		// Without a parent layout no views are created and every view field stays null.
		if (_layout != null) {
			// Create base container for controls
			_baseLayout = new FrameLayout(_layout.getContext());
			_baseLayout.setBackgroundColor(Color.TRANSPARENT);

			// Create fullscreen button icon
			_fullscreen = new FullscreenButton(_baseLayout.getContext());
			_fullscreen.setFullscreen(_player.isFullscreen());
			// Sizes are converted from dp so buttons keep their physical size across densities:
			// 35x35 dp for fullscreen, 40x35 dp for captions.
			LinearLayout.LayoutParams fsLP = new LinearLayout.LayoutParams(
					Images.dpToPixels(_baseLayout.getContext(), 35),
					Images.dpToPixels(_baseLayout.getContext(), 35));
			_fullscreen.setLayoutParams(fsLP);
			_fullscreen.setOnClickListener(this);

			// create closed captions button
			_closedCaptions = new ClosedCaptionsButton(_baseLayout.getContext());
			ViewGroup.LayoutParams ccLP = new ViewGroup.LayoutParams(
					Images.dpToPixels(_baseLayout.getContext(), 40),
					Images.dpToPixels(_baseLayout.getContext(), 35));
			_closedCaptions.setLayoutParams(ccLP);
			_closedCaptions.setOnClickListener(this);

			// Inflates and wires contentView, so it must run before contentView is added below.
			setCustomController();

			// Create parent LayoutParams and add base container & custom
			// controls to the parent
			FrameLayout.LayoutParams baseLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			// add base container with layout params
			_layout.addView(_baseLayout, baseLP);
			// Added after the base container, so it draws above it and gets taps first.
			_layout.addView(contentView);

		}
	}

	private void setCustomController() {

		// Inflated with no parent, so it takes layout params from the addView in setupControls and
		// later from the update on ready states.
		contentView = LayoutInflater.from(_baseLayout.getContext()).inflate(
				R.layout.ooyala_custom_control, null);

		// bottomBar
		_bottomBar = (FrameLayout) contentView.findViewById(R.id._bottomBar);
		_seekWrapper = (LinearLayout) contentView
				.findViewById(R.id._seekWrapper);
		_liveWrapper = (LinearLayout) contentView
				.findViewById(R.id._liveWrapper);
		playPauseFull = (ToggleButton) contentView
				.findViewById(R.id.playPauseFull);

		_playPause = (ToggleButton) contentView.findViewById(R.id._playPause);
		_playPauseSeek = (ToggleButton) contentView
				.findViewById(R.id._playPauseSeek);
		_seek = (SeekBar) contentView.findViewById(R.id._seek);
		_currTime = (TextView) contentView.findViewById(R.id._currTime);
		_duration = (TextView) contentView.findViewById(R.id._duration);
		_liveIndicator = (TextView) contentView
				.findViewById(R.id._liveIndicator);
		_spinner = (ProgressBar) contentView.findViewById(R.id._spinner);

		// Done bar
		topBar = (LinearLayout) contentView.findViewById(R.id.topBar);
		doneButton = (TextView) contentView.findViewById(R.id.doneButton);
		heartToggle = (ToggleButton) contentView.findViewById(R.id.heartToggle);
		likeCount = (TextView) contentView.findViewById(R.id.likeCount);
		shareButton = (ImageView) contentView.findViewById(R.id.shareButton);
		expandExtras = (ImageView) contentView.findViewById(R.id.expandExtras);

		// descrpction bottom drawer
		descriptionContainer = (FrameLayout) contentView
				.findViewById(R.id.descriptionContainer);
		title = (TextView) contentView.findViewById(R.id.title);
		description = (TextView) contentView.findViewById(R.id.description);

		// upnext bar
		upNextBar = (LinearLayout) contentView.findViewById(R.id.upNextBar);
		seriesIcon = (NetworkImageView) contentView.findViewById(R.id.seriesIcon);
		seriesTitle = (TextView) contentView.findViewById(R.id.seriesTitle);
		nextVideoImage = (NetworkImageView) contentView.findViewById(R.id.nextVideoImage);

		// Taps not consumed by a child reach onClick, which toggles the overlay.
		contentView.setOnClickListener(this);

		playPauseFull.setVisibility(View.GONE);

		_playPause.setOnClickListener(this);
		_playPauseSeek.setOnClickListener(this);
		_seek.setOnSeekBarChangeListener(this);

		
		// Empty listeners make the top bar and seek row consume taps, so touching them does not
		// fall through to contentView and hide the overlay.
		topBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		_seekWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.doneButtonPressed();
				}
			}
		});

		// The toggle has already flipped when onClick runs, so the controller gets the new checked
		// state.
		heartToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onHeartToggle(heartToggle.isChecked());
				}
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.shareButtonPressed();
				}
			}
		});

		// Opening slides the drawer in from the bottom and notifies the controller; closing goes
		// through closeDescription, which does not notify.
		expandExtras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (descriptionContainer.getVisibility() == View.GONE) {
					descriptionContainer.setVisibility(View.VISIBLE);
					descriptionContainer.startAnimation(AnimationUtils
							.loadAnimation(_baseLayout.getContext(),
									R.anim.slide_in_bottom));
					if (listener != null) {
						listener.openDescriptionMenu();
					}
				} else {
					closeDescription();
				}
			}
		});

		nextVideoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.goToNextVideo();
				}
			}
		});
		
		// Reset so the first update after setup captures a fresh auto-hide reference.
		screenIsVisibleDuration = 0;
	}
	
	public interface OoyalaController {
		public void doneButtonPressed();

		public void onHeartToggle(boolean checked);

		public void shareButtonPressed();

		public void showingUpNext();

		public void goToNextVideo();

		public void openDescriptionMenu();
		
	}

	public void closeDescription() {

		descriptionContainer.startAnimation(AnimationUtils.loadAnimation(
				_baseLayout.getContext(), R.anim.slide_out_bottom));
		descriptionContainer.setVisibility(View.GONE);
		
	}

	/**
	 * Any visibility other than GONE, INVISIBLE included, counts as showing.
	 */
	public boolean isDescriptionContainerShowing() {
		return descriptionContainer.getVisibility() == View.GONE ? false : true;
	}

	/**
	 * Fills the upper-cased title, the HTML description, the heart state (whether the entry id is
	 * in the content list for category ALL and tab MINE) and the like count; the context must be a
	 * GenericActivity or the cast throws.
	 */
	public void setResultsDTO(ResultsDTO dto) {
		if(_baseLayout.getContext()!=null){
		title.setText(dto.title.toUpperCase());
		((GenericActivity) _baseLayout.getContext()).setTextViewHTML(
				description, dto.description, Color.parseColor("#FFFFFF"));
		heartToggle.setChecked(ContentManager.getInstance(_baseLayout.getContext())
				.getContentDTO(Sort.SORT_CATEGORY_ALL,
						Sort.SORT_TAB_MINE).resultEntryIDs.contains(dto
				.entryId));
		likeCount.setText(dto.votes);
		}
	}

	/**
	 * topBarAlreadyVisible is true when the bottom bar was GONE before showCustom, and only then
	 * does the top bar get a slide-in animation. Every call goes through showCustom and so
	 * restarts the auto-hide window, but the up-next contents load only while the bar is hidden.
	 */
	public void setShowUpNext(ResultsDTO dto) {
		boolean topBarAlreadyVisible = _bottomBar.getVisibility() == View.GONE;

		showCustom();

		// only show the upnextbar if it is currently not visible
		if (upNextBar.getVisibility() == View.GONE) {

			upNextBar.setVisibility(View.VISIBLE);

			if (topBarAlreadyVisible) {
				topBar.setAnimation(AnimationUtils.loadAnimation(
						contentView.getContext(), R.anim.slide_in_top));
			}
			_seekWrapper.setAnimation(AnimationUtils.loadAnimation(
					contentView.getContext(), R.anim.slide_in_bottom));
			upNextBar.setAnimation(AnimationUtils.loadAnimation(
					contentView.getContext(), R.anim.slide_in_bottom));
			// Without a series the previous series title and icon stay in place.
			if (dto.series != null) {
				seriesTitle.setText(dto.series.title.toUpperCase());
				
				seriesIcon.setImageUrl(dto.series.icon, VolleySingleton
						.getInstance(contentView.getContext()).getImageLoader());
			}
			nextVideoImage.setImageUrl(dto.imageURL, VolleySingleton
					.getInstance(contentView.getContext()).getImageLoader());

		}
	}

	public ToggleButton getHeartToggle() {
		return heartToggle;
	}

	public void setLikeCount(String votes) {
		likeCount.setText(votes);
	}

	/**
	 * -1 keeps the next update from capturing a new auto-hide reference, and clearing _isVisible
	 * makes the next overlay tap show the controls.
	 */
	public void hideCustom() {
		topBar.setVisibility(View.GONE);
		_bottomBar.setVisibility(View.GONE);
		_playPause.setVisibility(View.GONE);
		descriptionContainer.setVisibility(View.GONE);
		screenIsVisibleDuration = -1;
		_isVisible = false;
		
	}

	/**
	 * Resetting the counter to 0 restarts the five-second auto-hide window.
	 */
	public void showCustom() {
		// if ad is playing do not show the toppanel for description and
		// like/done button
		if (_player.isAdPlaying()) {
			topBar.setVisibility(View.GONE);
		} else {
			topBar.setVisibility(View.VISIBLE);
		}
		_bottomBar.setVisibility(View.VISIBLE);
		_playPause.setVisibility(View.VISIBLE);
		screenIsVisibleDuration = 0;
		_isVisible = true;
	}
	
  
  @Override
  public int bottomBarOffset() {
    return 90;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // update current time, if this is an in-progress seek
    if (_seeking) {
      // Progress is a percentage, e.g. progress 25 with a 200000 ms duration gives 0.25 * 200000 /
      // 1000 = 50 seconds, shown as 00:50.
      _currTime.setText(DateUtils.formatElapsedTime((int) (((float) seekBar.getProgress() / 100.0f) * (float) _player.getDuration() / 1000.0f)));
    }

    // Enhanced seek - seek to new position immediately
    if (fromUser && _player.getSeekStyle() == OoyalaPlayer.SeekStyle.ENHANCED) {
      _player.seekToPercent(progress);
      update(null, null); // Update seekbar again after moving playhead, so it doesn't wait a half-second
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // begin seeking
    _seeking = true;
    // Captured before the pause below, which would otherwise always make it false.
    _wasPlaying = _player.isPlaying();

    // pause immediately
    _player.pause();
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    DebugMode.logV(TAG, "onStopTrackingTouch(): _wasPlaying=" + _wasPlaying + ", percent=" + seekBar.getProgress());
    
    // Seek to new position.
    _player.seekToPercent(seekBar.getProgress());
    update(null, null); // Update seekbar again after moving playhead, so it doesn't wait a half-second
    

    // end seeking
    _seeking = false;
    if (_wasPlaying) {
      _player.play();
    }
  }

  @Override
  public void onClick(View v) {
    // play/pause button
    if (v == _playPause || v == _playPauseSeek || v == playPauseFull) {
      if (_player.isPlaying()) {
        _player.pause();
      }
      else {
        _player.play();
        // if the player did not start playing, reload the embed code and try again
        if(!_player.isPlaying()) {
          _player.setEmbedCode(_player.getEmbedCode());
          _player.play();
        }
      }
    } else if (v == contentView) {
      // The library controls (hide/show) and the custom bars toggle together so the two stay in
      // step.
      if (_isVisible) {
        hide();
        hideCustom();
      } else {
        show();
        showCustom();
      }
      // fullscreen button
    } else if (v == _fullscreen && _isPlayerReady) {
      _player.setFullscreen(!_player.isFullscreen());
      updateButtonStates();
      hide();
      hideCustom();
      // closed captions button
    } else if (v == _closedCaptions) {
      _layout.getLayoutController().showClosedCaptionsMenu();
    }
  }

  @Override
  public void update(Observable observable, Object data) {
    // if not currently seeking, update position
    if (_seek != null && !_seeking) {
      _seek.setProgress(_player.getPlayheadPercentage());
      _seek.setSecondaryProgress(_player.getBufferPercentage());
    }
    
    if (_duration != null && _currTime != null) {
      // Integer division drops milliseconds, e.g. 125900 ms becomes 125 and shows as 02:05.
      int durationSeconds = _player.getDuration()/1000;
      int playheatimeSeconds = _player.getPlayheadTime()/1000;
      
      _duration.setText(DateUtils.formatElapsedTime(durationSeconds));
      _currTime.setText(DateUtils.formatElapsedTime(playheatimeSeconds));

      if (screenIsVisibleDuration == 0) {
        screenIsVisibleDuration = _player.getPlayheadTime()/1000;
      } else {
        if (screenIsVisibleDuration == _player.getPlayheadTime()/1000 - 5) {
          hide();
          hideCustom();
        }
      }

      // Up-next is only judged while playing; in other states the bar keeps its visibility, and
      // with more than eight seconds left it is hidden.
      if (_player.getState() == OoyalaPlayer.State.PLAYING) {
        int timeToGo = (_player.getDuration() - _player.getPlayheadTime()) / 1000;
        if (timeToGo < SECONDS_TO_SHOW_UP_NEXT) {
          if (!_player.isAdPlaying() && listener != null) {
            listener.showingUpNext();
          }
        } else {
          upNextBar.setVisibility(View.GONE);
        }
      }
    }
    
    // data is null when update is called from the seek-bar callbacks, so getName throws and the
    // empty catch skips the check; each notification check has its own try so one failure does not
    // skip the rest.
    try {
			if (((OoyalaNotification) data).getName().equals("adStarted")) {
				// While an ad runs the controls count as ready and the top bar hides; when it
				// ends, is skipped or errors, readiness is cleared and the top bar returns.
				_isPlayerReady = true;
				updateButtonStates();
				topBar.setVisibility(View.GONE);
			}
    }catch (Exception e) {
     	}
		try {
			if (((OoyalaNotification) data).getName().equals("adCompleted") || 
					((OoyalaNotification) data).getName().equals("adSkipped") || 
					((OoyalaNotification) data).getName().equals("adError")) {
				_isPlayerReady = false;
				updateButtonStates();
				topBar.setVisibility(View.VISIBLE);

			} 
		} catch (Exception e) {
		}

		try {
			if (((OoyalaNotification) data).getName().equals("stateChanged")) {
				OoyalaPlayer.State state = _player.getState();

				updateButtonStates();
				// The spinner shows only while loading and while the overlay is visible.
				if (state == OoyalaPlayer.State.LOADING && _isVisible) {
					_spinner.setVisibility(View.VISIBLE);
				} else {
					_spinner.setVisibility(View.INVISIBLE);
				}

				if (state == OoyalaPlayer.State.READY || state == OoyalaPlayer.State.PLAYING
						|| state == OoyalaPlayer.State.PAUSED) {
					// Once playable, contentView is given full-size params with zero margins.
					_isPlayerReady = true;
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					layoutParams.setMargins(0, 0, 0, 0);
					contentView.setLayoutParams(layoutParams);
				}
				// A suspended or failed player marks the controls not ready and hides the overlay.
				if (state == OoyalaPlayer.State.SUSPENDED || state == OoyalaPlayer.State.ERROR) {
					_isPlayerReady = false;
					hide();
					hideCustom();
				}

				// only show system controller when video reaches ready state
				if (!isShowing() && state != OoyalaPlayer.State.INIT
						&& state != OoyalaPlayer.State.LOADING && state != OoyalaPlayer.State.ERROR
						&& state != OoyalaPlayer.State.SUSPENDED && !_player.isFullscreen()) {
					show();
					showCustom();
				}

			}
    } catch (Exception e) {
    }
  }

	@Override
	public void setFullscreenButtonShowing(boolean showing) {
		// Takes effect at the next updateButtonStates call.
		this._fullscreenButtonShowing = showing;
	}
}

/*
 * Hosts a video player inside a content fragment and reports its activity to analytics and to a
 * host listener. onCreateView builds the player, its custom inline controls and an observer on
 * player notifications. initTheRestOfContent later chooses an ad URL and starts playback of the
 * current result's embed code. The observer turns notifications into streaming-tag calls,
 * analytics events and FragmentListener callbacks, and tracks ad and playback state in the boolean
 * fields. onPause saves the playhead to shared preferences and onResume restores it through
 * resumeVideo. Every completion path ends in onVideoComplete, which hands position, result and
 * sortCategory to the listener.
 */
package com.talrimex.playboynow.content.video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.comscore.streaming.StreamingTag;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ooyala.android.OoyalaNotification;
import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.OoyalaPlayerLayout;
import com.ooyala.android.PlayerDomain;
import com.ooyala.android.imasdk.OoyalaIMAManager;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.content.ContentFragment;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.manager.ConfigManager;
import com.talrimex.playboynow.manager.ContentManager;
import com.talrimex.playboynow.manager.ProfileManager;
import com.talrimex.playboynow.ooyalaCustomControl.MyInlineControlsV3;
import com.talrimex.playboynow.ooyalaCustomControl.MyLayoutController;
import com.talrimex.playboynow.util.Constants;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * The player, IMA manager and controls exist only if onCreateView ran while attached to an
 * activity; otherwise videoPlayer stays null.
 */
public class ContentVideoFragment extends ContentFragment {

	private View contentView;
	private Button blockerButton;

	private OoyalaIMAManager imaManager;
	private OoyalaPlayerLayout playerLayout;
	private OoyalaPlayer videoPlayer;
	private MyLayoutController playerLayoutController;
	private Observer ooyalaVideoObserver;
	/**
	 * Set by the player's error notification; the next resumeVideo then reloads the embed code
	 * instead of resuming.
	 */
	private boolean isError;
	/**
	 * isAdPlaying and isVideoPlayingFired hold the last seen state, so stateChanged reacts only to
	 * transitions. Once isAdDone is set, a new ad start counts as the end of the video.
	 */
	private boolean isAdPlaying, isVideoPlayingFired, isAdDone;
	/**
	 * Reset in onCreateView, so the first onResume after a view is built skips resumeVideo and
	 * only sets this to true.
	 */
	private boolean isCreatedFromUpdate;
	private MyInlineControlsV3 customOoyalaController;

	/**
	 * Counts timeChanged updates that arrive within the final 1000 ms; reset on each playStarted.
	 */
	private int lastSecondCounter;

	/**
	 * isResume is set after a resume, so the next content start is reported as "Content Resume"
	 * instead of "Content Start".
	 */
	private boolean isResume, isPause;

	private StreamingTag myStream;

	/**
	 * Optional; every callback checks it for null.
	 */
	private FragmentListener listener;

	/**
	 * Callbacks to the hosting screen for navigation, ad UI, orientation and lifecycle.
	 */
	public interface FragmentListener {
		public void doneButtonPressed();

		public void showingUpNext();

		public void onVideoComplete(int position, ResultsDTO dto, int sortCategory);

		public void onDestroy(int position);

		public void onCreateView();

		public void orientation(boolean isPortrait);

		public void onAdStart();

		public void onAdFinished();

	}

	/**
	 * Streaming labels built in initTheRestOfContent and passed to playContentPart; null until
	 * then.
	 */
	private HashMap<String, String> metadata;

	public ContentVideoFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the parent's view when it supplies one, and otherwise inflates this fragment's own
		// layout.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.content_video_fragment, container, false);
		}

		blockerButton = (Button) contentView.findViewById(R.id.blockerButton);
		playerLayout = (OoyalaPlayerLayout) contentView.findViewById(R.id.playerLayout);

		// Swallows touches so they do not reach the views underneath.
		blockerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		if (getActivity() != null && getActivity().getApplication() != null) {

			// The controller creates the player from the configured publisher code and domain. The
			// IMA manager and the inline controls below share that one player.
			playerLayoutController =
					new MyLayoutController(playerLayout, ConfigManager.getInstance(getActivity()).getConfigDTO().ooyala.ooyalaPublisherCode,
							new PlayerDomain(ConfigManager.getInstance(getActivity()).getConfigDTO().ooyala.ooyalaDomain));
			playerLayoutController.setFullscreenButtonShowing(false);
			videoPlayer = playerLayoutController.getPlayer();

			// Its ad URL override is set per video in initTheRestOfContent.
			imaManager = new OoyalaIMAManager(videoPlayer);
			myStream = new StreamingTag();
			isCreatedFromUpdate = false;

			customOoyalaController = new MyInlineControlsV3(videoPlayer, playerLayout);
			playerLayoutController.setInlineControls(customOoyalaController);
			customOoyalaController.setOoyalaController(new MyInlineControlsV3.OoyalaController() {

				@Override
				public void doneButtonPressed() {
					if (getActivity() != null && getActivity().getApplication() != null) {
						AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
								"Videos", "Done", result.title);
					}
					if (listener != null) {
						listener.doneButtonPressed();
					}
				}

				@Override
				public void onHeartToggle(boolean isUpvote) {

					// isHearting lets only one vote request run at a time. Taps while one is
					// pending are undone.
					if (!isHearting) {
						// Only a signed-in user sends a vote. isHearting is cleared in both
						// callbacks, so a new vote is accepted after either outcome.
						if (ProfileManager.getInstance(getActivity()).isSignedIn()) {
							isHearting = true;
							ContentManager.getInstance(getActivity()).upVote(result, isUpvote, new ContentManager.ContentListener() {

								@Override
								public void success(JSONObject response, int sortCategory, int sortTab) {
									// Shows the vote count now held by result.
									customOoyalaController.setLikeCount(result.votes);
									isHearting = false;
								}

								@Override
								public void failed(VolleyError error) {
									// Flips the toggle back to its state before the tap.
									customOoyalaController.getHeartToggle().setChecked(!customOoyalaController.getHeartToggle().isChecked());
									isHearting = false;
								}
							});
						}
						else {
							// A signed-out tap is reverted before the login page is shown.
							customOoyalaController.getHeartToggle().setChecked(customOoyalaController.getHeartToggle().isChecked() ? false : true);
							showLoginPage();
						}
					}
					else {
						customOoyalaController.getHeartToggle().setChecked(!customOoyalaController.getHeartToggle().isChecked());
					}

				}

				@Override
				public void shareButtonPressed() {
					if (getActivity() != null && getActivity().getApplication() != null) {
						// Note: FB App Events - shared content
						AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());

						Bundle params = new Bundle();
						params.putString("fb_content_type", "Share Icon");
						params.putString("fb_content_id", "Video");
						params.putString("fb_description", result.title);

						logger.logEvent("fb_mobile_achievement_unlocked", params);
						AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
								"Share", "Share via Native Share Icon",
								result.title);
						AnalyticsManager.getInstance(getActivity()).welmelioSetUsersAttributes("date_shared_content",
								((GenericActivity) getActivity()).getCurrentDate(),
								"share_content_vertical", result.vertical,
								"share_content_category", result.type,
								"share_content_slug", result.slug,
								"share_content_title", result.title);
						AnalyticsManager.getInstance(getActivity())
								.welmelioTrackEvents("share_content");

						// The chooser sends the title as subject and the share link as text.
						Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, result.title);
						sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, result.links.share.href);
						getActivity().startActivity(Intent.createChooser(sendIntent, "Social Sharing"));
					}
					// Runs even with no activity, so the controls are shown again after sharing.
					customOoyalaController.showCustom();
				}

				@Override
				public void openDescriptionMenu() {
					if (getActivity() != null && getActivity().getApplication() != null) {
						AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
								"Videos",
								"Click to Expand Video Description", result.title);
					}
				}

				@Override
				public void showingUpNext() {
					if (listener != null) {
						listener.showingUpNext();
					}

				}

				@Override
				public void goToNextVideo() {
					// Skipping to the next video is reported exactly like a natural completion.
					onVideoComplete();
				}
			});

			ooyalaVideoObserver = new Observer() {

				@Override
				public void update(Observable observable, Object o) {
					// Each notification is cast to OoyalaNotification and dispatched on its name.
					Log.d("ooyalaVideoObserver", "o = " + o.toString() + " | O = " + o);

					if (((OoyalaNotification) o).getName().equals("playStarted")) {
						// A new start clears the last-second count. If content rather than an ad
						// is starting, the listener is told the ad phase is over.
						lastSecondCounter = 0;
						if (!videoPlayer.isAdPlaying()) {
							if (listener != null) {
								Log.d("ooyalaVideoObserver", "listener.onAdFinished() 1");
								listener.onAdFinished();
							}
						}
					}

					else if (((OoyalaNotification) o).getName().equals("playCompleted")) {
						myStream.stop();
						// playCompleted, error, the last-second counter, a repeated ad and
						// skipping all end in onVideoComplete. playCompleted does not repeat the
						// counter's completion.
						if (lastSecondCounter <= 10) {
							// A count above 10 means timeChanged has already completed the video.
							// For example, at 11 this branch is skipped.
							onVideoComplete();
						}
					}

					else if (((OoyalaNotification) o).getName().equals("adStarted")) {
						Log.d("ooyalaVideoObserver", "ooyala AD_STARTED_NOTIFICATION");
						myStream.playAdvertisement();
					}

					else if (((OoyalaNotification) o).getName().equals("adCompleted")) {
						Log.d("ooyalaVideoObserver", "ooyala AD_COMPLETED_NOTIFICATION");
						// From now on, an ad starting again in stateChanged ends the video.
						isAdDone = true;

						if (listener != null) {
							listener.onAdFinished();
						}
					}

					else if (((OoyalaNotification) o).getName().equals("adError")) {
						Log.d("ooyalaVideoObserver", "ooyala AD_ERROR_NOTIFICATION");

						if (listener != null) {
							listener.onAdFinished();
						}
					}

					else if (((OoyalaNotification) o).getName().equals("authorizationReady")) {
						// Ignored.
					}

					else if (((OoyalaNotification) o).getName().equals("metadataReady")) {
						// Ignored.
					}

					else if (((OoyalaNotification) o).getName().equals("error")) {
						Log.d("ooyalaVideoObserver", "ooyala ERROR_NOTIFICATION");
						// Flags the error so resumeVideo reloads the embed code, then ends the
						// video.
						isError = true;
						myStream.stop();
						onVideoComplete();
					}

					else if (((OoyalaNotification) o).getName().equals("timeChanged")) {
						// Treat the video as complete, once, when it has stayed within its last second for too many updates.
						if ((videoPlayer.getDuration() - videoPlayer.getPlayheadTime() <= 1000)) {
							lastSecondCounter++;
							// Compares with == so completion fires once, at the 11th update. For
							// example, with a duration of 60000 and a playhead of 59200, the gap
							// is 800 and counts; later updates push the counter past 11.
							if (lastSecondCounter == 11) {
								myStream.stop();
								onVideoComplete();
							}
						}
					}

					else if (((OoyalaNotification) o).getName().equals("stateChanged")) {
						// Acts only when the ad state flips compared with isAdPlaying.
						if (videoPlayer.isAdPlaying()) {
							if (!isAdPlaying) {
								isAdPlaying = true;

								if (isAdDone) {
									// Note: An ad starting again after the ad already finished is treated as the end of the video.
									myStream.stop();
									onVideoComplete();
								}
								else {

									myStream.playAdvertisement();
								}
								if (getActivity() != null) {
									// The label is the configured VAST base with url,
									// description_url, a millisecond correlator and the custom
									// parameters appended.
									AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
											"Video",
											"Ad Start",
											String.format(ConfigManager.getInstance(getActivity()).getConfigDTO().ooyala.ooyalaVastAd
													+ "&url=%s&description_url=%s&correlator=%s%s", result.vastAdUrlParam,
													result.vastAdUrlParam, System.currentTimeMillis(), result.vastAdCustomParams));
								}
							}
						}
						else {
							// Leaving an ad marks it done, notifies the listener and stops the ad
							// stream before content tracking starts.
							if (isAdPlaying) {
								isAdPlaying = false;
								isAdDone = true;

								if (listener != null) {
									Log.d("ooyalaVideoObserver", "listener.onAdFinished() 2");
									listener.onAdFinished();
								}

								myStream.stop();
								if (getActivity() != null) {
									AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
											"Videos",
											"Ad Complete",
											String.format(ConfigManager.getInstance(getActivity()).getConfigDTO().ooyala.ooyalaVastAd
													+ "&url=%s&description_url=%s&correlator=%s%s", result.vastAdUrlParam,
													result.vastAdUrlParam, System.currentTimeMillis(), result.vastAdCustomParams));
								}
							}
							// Content start is reported once per stretch of playback. A pause
							// clears isVideoPlayingFired, so the next play reports again.
							if (videoPlayer.isPlaying()) {
								if (!isVideoPlayingFired) {
									isVideoPlayingFired = true;
									myStream.playContentPart(metadata);
									if (getActivity() != null) {
										if (isResume) {
											AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
													"Videos",
													"Content Resume", result.title);
										}
										else {
											AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
													"Videos",
													"Content Start", result.title);
										}
									}
								}
							}
							else {
								if (isVideoPlayingFired) {
									myStream.stop();
									isVideoPlayingFired = false;
									if (getActivity() != null) {
										AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
												"Videos",
												"Content Pause", result.title);
									}
								}
							}
						}
					}

				}
			};
			// From here on, every player notification reaches the observer until onDestroy removes
			// it.
			videoPlayer.addObserver(ooyalaVideoObserver);
		}

		// Called after the player is wired, whether or not an activity was present.
		if (listener != null) {
			listener.onCreateView();
		}

		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("DAILY VIDEO", "onResume");

		isPause = false;

		if (videoPlayer != null) {
			// Skipped on the first resume after onCreateView, because initTheRestOfContent starts
			// that playback.
			if (isCreatedFromUpdate) {
				resumeVideo();
				isResume = true;
			}
		}
		if (!isCreatedFromUpdate) {
			isCreatedFromUpdate = true;
		}
	}

	/**
	 * Restores playback after a pause. After an error it reloads and plays the embed code;
	 * otherwise it resumes the player. In both cases it seeks to the saved time. An empty video id
	 * does nothing.
	 */
	public void resumeVideo() {
		// resume video
		if (getActivity() != null && result != null && result.ooyalaVideoId != null) {
			SharedPreferences prefs = getActivity().getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);
			if (isError && !result.ooyalaVideoId.equalsIgnoreCase("")) {
				isError = false;

				prefs.getInt("OOYALA_SCRUB_PERCENT_KEY", 0);

				// Once the ad has played, clearing the override keeps the reload from serving the
				// ad again.
				if (isAdDone && imaManager != null) {
					imaManager.setAdUrlOverride(null);
				}

				if (videoPlayer.setEmbedCode(result.ooyalaVideoId)) {
					videoPlayer.play();
					int timeMillis = prefs.getInt("OOYALA_SCRUB_TIME_KEY", 0);
					// Seeks only if the saved id matches the current one, ignoring case, so a
					// position from another video is not applied. For example, id X saved at 42000
					// ms and current id X seeks to 42000.
					if (result != null && prefs.getString("OOYALA_TITLE", "").equalsIgnoreCase(result.ooyalaVideoId)) {
						videoPlayer.seek(timeMillis);
					}
				}
			}

			else if (!isError && !result.ooyalaVideoId.equalsIgnoreCase("")) {
				videoPlayer.resume();

				int timeMillis = prefs.getInt("OOYALA_SCRUB_TIME_KEY", 0);
				// Same id check as the error path.
				if (result != null && prefs.getString("OOYALA_TITLE", "").equalsIgnoreCase(result.ooyalaVideoId)) {
					videoPlayer.seek(timeMillis);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("DAILY VIDEO", "onPause");

		// Saves id, playhead in ms and percentage with a synchronous commit, then suspends and
		// pauses the player. resumeVideo reads these values back.
		if (videoPlayer != null && getActivity() != null && result != null) {
			SharedPreferences prefs = getActivity().getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			int timeMillis = videoPlayer.getPlayheadTime();

			editor.putString("OOYALA_TITLE", result.ooyalaVideoId);
			editor.putInt("OOYALA_SCRUB_TIME_KEY", timeMillis);
			editor.putInt("OOYALA_SCRUB_PERCENT_KEY", videoPlayer.getPlayheadPercentage());
			editor.commit();

			videoPlayer.suspend();

			videoPlayer.pause();

		}
		customOoyalaController.showCustom();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("DAILY VIDEO", "onDestroy");

		// Removes this observer and any others, then suspends. Nulling the fields makes later null
		// checks skip the player.
		if (videoPlayer != null) {
			videoPlayer.deleteObserver(ooyalaVideoObserver);
			videoPlayer.deleteObservers();
			videoPlayer.suspend();

		}
		videoPlayer = null;
		imaManager = null;

		if (listener != null) {
			// Tells the host which position was destroyed.
			listener.onDestroy(position);
		}
	}

	/**
	 * Landscape hides the top bar and the system bars for full-screen playback. Portrait restores
	 * them. The listener gets true for portrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Call base class implementation.
		super.onConfigurationChanged(newConfig);

		// Check the orientation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// Note: Hide the ActionBar & hide the status bar.
			((GenericActivity) getActivity()).getTopBarHolder().setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
			else {
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			if (listener != null) {
				listener.orientation(false);
			}
		}

		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
			else {
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			if (listener != null) {
				listener.orientation(true);
			}
		}
	}

	@Override
	public void setOrientationLandscapeEnable() {
		// Note: Allow the landscape orientation now.
		if (getActivity() != null) {
			// Lets the sensor choose any orientation, which drives onConfigurationChanged.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}

	}

	/**
	 * Replaces any previous listener; null disables the callbacks.
	 */
	public void setFragmentListener(FragmentListener listener) {
		this.listener = listener;
	}

	/**
	 * Needs onCreateView to have built the controls and player, and result to be set, since both
	 * are used unguarded here.
	 */
	@Override
	public void initTheRestOfContent() {
		super.initTheRestOfContent();

		customOoyalaController.setResultsDTO(result);
		if (getActivity() != null) {
			// Note: FB App Events - content Views
			AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());

			Bundle params = new Bundle();
			params.putString("fb_content_type", "Video");
			params.putString("fb_content_id", result.title);

			logger.logEvent("fb_mobile_content_view", params);
			// Note: Google Analytics
			AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticScreenName("Video View");

			// Note: Welmelio
			AnalyticsManager.getInstance(getActivity()).welmelioSetUsersAttributes("date_watched_video",
					((GenericActivity) getActivity()).getCurrentDate(),
					"video_title_watched_last", result.title,
					"video_slug_watched_last", result.slug,
					"video_vertical_watched_last", result.vertical,
					"video_url_watched_last", result.links.share.href);
			AnalyticsManager.getInstance(getActivity()).welmelioTrackEvents("watch_video");
		}

		// Labels for the streaming tag; the content id is prefixed with the video's embed code.
		metadata = new HashMap<String, String>();
		metadata.put("ns_st_ci", "Ooyala - " + result.ooyalaVideoId);
		metadata.put("c3", "Playboy");
		metadata.put("c4", "mobile");
		metadata.put("c6", result.vertical);
		// Posted to the layout so it runs after a layout pass, when getWidth and getHeight give
		// the sizes placed in the ad URL.
		playerLayout.post(new Runnable() {

			@Override
			public void run() {

				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getActivity());
					adInfo.getId();
				} catch (Exception x) {

				}

				try {
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress()) {
								inetAddress.getHostAddress().toString();
							}
						}
					}

				} catch (Exception ex) {
					Log.e("IP Address", ex.toString());
				}
				// The VAST request: configured base, page parameters, a millisecond correlator,
				// custom parameters and the player size.
				String adSpotURLString =
						ConfigManager.getInstance(getActivity()).getConfigDTO().ooyala.ooyalaVastAd + "&url=" + result.vastAdUrlParam
								+ "&description_url=" + result.vastAdUrlParam + "&correlator=" + System.currentTimeMillis()
								+ result.vastAdCustomParams + "&player_width=" + playerLayout.getWidth() + "&player_height="
								+ playerLayout.getHeight();
				// With a category, ads rotate on a global counter. The very first video gets none
				// and clears the flag. Afterwards the counter counts down, and at 1 an ad is
				// served and the counter resets to adPeriod. For example, with adPeriod 3: 1 gives
				// an ad, then 3, 2, and the next 1 gives an ad, so one ad every 3 videos.
				if (sortCategory != -1) {
					if (!Constants.AD_IS_FIRST_VIDEO) {
						if (Constants.AD_VIDEO_COUNTER == 1) {
							Log.d("VIDEO FRAGMENT", "Constants.AD_VIDEO_COUNTER " + Constants.AD_VIDEO_COUNTER);
							imaManager.setAdUrlOverride(adSpotURLString);
							Constants.AD_VIDEO_COUNTER = ConfigManager.getInstance(getActivity()).getConfigDTO().adPeriod;

							if (listener != null) {
								listener.onAdStart();
							}
						}
						else {
							imaManager.setAdUrlOverride(null);
							Constants.AD_VIDEO_COUNTER = Constants.AD_VIDEO_COUNTER - 1;
						}
					}
					else {
						Constants.AD_IS_FIRST_VIDEO = false;
					}
				}
				else {
					// Without a category, the result's own hasAd decides.
					if (result.hasAd) {
						imaManager.setAdUrlOverride(adSpotURLString);
					}
				}

				// Plays only if the player accepts the embed code.
				if (videoPlayer.setEmbedCode(result.ooyalaVideoId)) {
					videoPlayer.play();
				}

				AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticScreenName("Video: " + result.title);

				Log.d("playerLayout", "height = " + playerLayout.getHeight());
			}
		});
	}

	public void setShowUpNext(ResultsDTO nextResult) {
		customOoyalaController.setShowUpNext(nextResult);
	}

	/**
	 * Reached from completion, error, the last-second counter, a repeated ad and skipping. Logs a
	 * "Content Complete" event and forwards position, result and sortCategory.
	 */
	public void onVideoComplete() {
		Log.d("DAILY VIDEO", "contentvideofragment onVideoComplete");
		if (getActivity() != null) {
			AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
					"Videos", "Content Complete", result.title);
		}

		if (listener != null) {
			listener.onVideoComplete(position, result, sortCategory);
		}
	}

	/**
	 * Reports whether the description panel of the inline controls is open.
	 */
	public boolean isBottomMenuShowing() {
		return customOoyalaController.isDescriptionContainerShowing();
	}

	/**
	 * Closes the description panel and logs the close event.
	 */
	public void closeBottomMenu() {
		customOoyalaController.closeDescription();
		if (getActivity() != null && getActivity().getApplication() != null) {
			AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
					"Videos",
					"Click to Close Video Description", result.title);
		}
	}

	/**
	 * Null before onCreateView attaches a player and after onDestroy.
	 */
	public OoyalaPlayer getVideoPlayer() {
		return videoPlayer;
	}

}

/*
 * Builds the settings panel. It binds the layout's controls, shows the app version, loads the
 * push-notification preference into its toggle, and wires each row to its action and to analytics
 * events. Two flags gate input. isClosing lets the back button start its slide-out only once.
 * isSettingsItemClicked lets only one row action start until onResume or the legal page's
 * onDestroy clears it. While the view exists, the activity's back press is routed to
 * closeRightMenu, and onDestroy removes that hook and then notifies the optional listener.
 */
package com.talrimex.playboynow.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.facebook.appevents.AppEventsLogger;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.manager.ConfigManager;
import com.talrimex.playboynow.util.OnBackPressedListener;
import com.talrimex.playboynow.view.RabbitSlabMediumTextView;

public class SettingsFragment extends Fragment {

	/**
	 * The editor is taken once from prefs in onCreateView and reused by every toggle click.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;
	private FragmentListener listener;
	private View contentView;
	private ImageView backButton;
	private ToggleButton pushNotificationsToggle;
	private boolean isSettingsItemClicked, isClosing;
	private RabbitSlabMediumTextView
	feedbackAndSupport,
	legalAndPrivacy,
	about,
	rateTheApp,
	shareTheApp,
	appVersion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.settings_fragment, container, false);
		}
		
		backButton = (ImageView) contentView.findViewById(R.id.backButton);
		pushNotificationsToggle = (ToggleButton) contentView.findViewById(R.id.pushNotificationsToggle);
		feedbackAndSupport = (RabbitSlabMediumTextView) contentView.findViewById(R.id.feedbackAndSupport);
		legalAndPrivacy = (RabbitSlabMediumTextView) contentView.findViewById(R.id.legalAndPrivacy);
		about = (RabbitSlabMediumTextView) contentView.findViewById(R.id.about);
		rateTheApp = (RabbitSlabMediumTextView) contentView.findViewById(R.id.rateTheApp);
		shareTheApp = (RabbitSlabMediumTextView) contentView.findViewById(R.id.shareTheApp);
		appVersion = (RabbitSlabMediumTextView) contentView.findViewById(R.id.appVersion);
		
		// Both flags are reset on each view creation, so a rebuilt panel accepts taps again even
		// if the previous one was closing.
		isSettingsItemClicked = false;
		isClosing = false;
		appVersion.setText("VERSION " + ConfigManager.getInstance(getActivity()).getAppVersion());
		
		// A private preferences file read by name. The push flag defaults to true when it was
		// never written, so the toggle starts checked.
		prefs = getActivity().getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);
		editor = prefs.edit();
		
		boolean isChecked = prefs.getBoolean("SHARE_PREFERENCE_PUSH_NOTIFICATION", true);
		pushNotificationsToggle.setChecked(isChecked);

		//consumes clicks on the settings background
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// isClosing ignores repeat taps while the slide-out runs, so the menu counter
				// drops by exactly one per close.
				if (getActivity() != null && !isClosing) {
					isClosing = true;
					((GenericActivity)getActivity()).setMenuCounter(((GenericActivity)getActivity()).getMenuCounter() - 1);

					// Back navigation waits for the animation to finish, so the panel stays on
					// screen while it slides out.
					Animation closeLeftMenuAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
					closeLeftMenuAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						// Only here, after the slide has ended, does the activity's
						// superOnBackPressed run.
						@Override
						public void onAnimationEnd(Animation animation) {

							((GenericActivity)getActivity()).superOnBackPressed();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					contentView.startAnimation(closeLeftMenuAnimation);

					if (getActivity() != null && getActivity().getApplication() != null) {
						AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Navigation", "Settings", "Close Settings");
					}
				}
			}
		});
		
		pushNotificationsToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A ToggleButton has already flipped its state when onClick runs, so isChecked is
				// the new value. commit writes synchronously before the analytics calls.
				editor.putBoolean("SHARE_PREFERENCE_PUSH_NOTIFICATION", pushNotificationsToggle.isChecked());
				editor.commit();
				String label;
				// The sent attribute is the inverse of the toggle. Checked means opted in, sent as
				// push_notification_opt_out "false"; unchecked sends "true".
				if (pushNotificationsToggle.isChecked()) {

                    //tell Welmelio that user is opting in to push notifications
                    label = "Opt In";
                    AnalyticsManager.getInstance(getActivity()).welmelioSetUsersAttributes("push_notification_opt_out", "false");
				} else {
                    //tell Welmelio that user is opting out of push notifications
                    label = "Opt Out";
                    AnalyticsManager.getInstance(getActivity()).welmelioSetUsersAttributes("push_notification_opt_out", "true");
				}
				
				
				// The label becomes "Push Opt In" or "Push Opt Out".
				if (getActivity() != null && getActivity().getApplication() != null) {
					AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Push Notification", "Push Notification Signup Menu", "Push " + label);
				}
			}
		});
		
		feedbackAndSupport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Once set, the flag stays true until onResume, so further taps on any row are
				// ignored while the launched conversation screen takes over.
				if (getActivity() != null && getActivity().getApplication() != null && !isSettingsItemClicked) {
					isSettingsItemClicked = true;
					io.supportkit.ui.ConversationActivity.show(getActivity());
					
					AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Navigation", "Settings", "Feedback & Support");
					AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticScreenName("Feedback & Support");
				}
			}
		});
		
		legalAndPrivacy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (getActivity() != null && getActivity().getApplication() != null && !isSettingsItemClicked) {
					
					isSettingsItemClicked = true;
					
					Bundle bundle = new Bundle();
					bundle.putString("BUNDLE_WEBVIEW_URL", ConfigManager.getInstance(getActivity()).getConfigDTO().links.privacyPolicy.href);
					
					SettingsWebViewFragment webViewFragment = new SettingsWebViewFragment();
					webViewFragment.setArguments(bundle);
					// The web page opens inside this activity, so onResume may not run. This
					// callback clears the flag when that fragment is destroyed.
					webViewFragment.setFragmentListener(new SettingsWebViewFragment.FragmentListener() {
						@Override
						public void onDestroy() {
							isSettingsItemClicked = false;
						}
					});
					((GenericActivity)getActivity()).setAddRightFragmentBackStack(webViewFragment);
					AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Navigation", "Settings", "Legal & Privacy");
					AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticScreenName("Legal & Privacy");
				}
			}
		});

		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		rateTheApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The standard rate event is logged before the store is opened.
				if (getActivity() != null && getActivity().getApplication() != null && !isSettingsItemClicked) {
					isSettingsItemClicked = true;
					AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
					logger.logEvent("fb_mobile_rate");
					// The manufacturer check ignores case. Matching devices are sent to the
					// alternate app store, and all others go to the default store.
					if(Build.MANUFACTURER.equalsIgnoreCase("Amazon")){
						((GenericActivity)getActivity()).goToAmazonAppStore();
					}else{
						((GenericActivity)getActivity()).goToAppStore();
					}
					AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Navigation", "Settings", "Rate this App");
					
				}
			}
		});
		
		shareTheApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (getActivity() != null && getActivity().getApplication() != null && !isSettingsItemClicked) {
                    isSettingsItemClicked = true;
                    // The plain-text share uses a subject and body from the config strings and
                    // goes through a system chooser titled "Social Sharing".
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, ConfigManager.getInstance(getActivity()).getConfigDTO().strings.share.setting_email_subject);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, ConfigManager.getInstance(getActivity()).getConfigDTO().strings.share.setting_email_body);
                    startActivity(Intent.createChooser(sendIntent, "Social Sharing"));

                    AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Share", "Share App via Native Share Icon", "");
                    //tell Welmelio the current user has shared the App
                    AnalyticsManager.getInstance(getActivity()).welmelioSetUsersAttributes("date_shared_app", ((GenericActivity) getActivity()).getCurrentDate());
                    AnalyticsManager.getInstance(getActivity()).welmelioTrackEvents("share_app");
				}
				
			}
		});
		
		if (getActivity() != null) {
			// The slide-in and the back hook are set only when the fragment is attached. The hook
			// makes back presses call closeRightMenu instead of the default handling.
			contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left));
			((GenericActivity)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
				@Override
				public void onBackPressed() {

					if (getActivity() != null) {
						((GenericActivity)getActivity()).closeRightMenu();
					}
				}
			});
		}
		return contentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Coming back from a launched activity, such as the store, share chooser or conversation
		// screen, makes the rows clickable again.
		isSettingsItemClicked = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The back hook is cleared first, so later back presses no longer reach closeRightMenu
		// through this destroyed panel.
		if (getActivity() != null) {
			((GenericActivity)getActivity()).setOnBackPressedListener(null);
		}
		if (listener != null) {
			listener.onDestroy();
		}
	}
	
	/**
	 * The listener is told from onDestroy, after the back hook has been removed.
	 */
	public void setFragmentListener(FragmentListener listener) {
		this.listener = listener;
	}
	
	public interface FragmentListener {
		
		public void onDestroy();
	}
}

/*
 * Shows one content gallery as a host for child fragments under overlay bars. onCreateView binds
 * the bars and wires the back, like, share and arrow handlers. initTheRestOfContent reads the
 * inherited result and places a vertical list fragment in fragmentHolder. Tapping a list image
 * swaps in a pager fragment on the child back stack, and the pager's callbacks drive the counter,
 * arrows, description and bars through updateOverlays. Every handler reads result and its
 * imageIndex, and the doneButton text, DONE or BACK, records which child is showing and steers
 * back handling.
 */
package com.talrimex.playboynow.content.gallery;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.content.ContentFragment;
import com.talrimex.playboynow.dto.ContentDTO;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.manager.ContentManager;
import com.talrimex.playboynow.manager.ContentManager.ContentListener;
import com.talrimex.playboynow.manager.ProfileManager;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.util.OnBackPressedListener;

import org.json.JSONObject;

public class ContentGalleryFragment extends ContentFragment {
	/**
	 * Labels written to doneButton. The back handler compares the button text with
	 * DONE_BUTTON_BACK, ignoring case, so the text alone tells whether the pager sits on top of
	 * the list.
	 */
	private final String DONE_BUTTON_DONE = "DONE";
	private final String DONE_BUTTON_BACK = "BACK";

	private FrameLayout fragmentHolder;
	private LinearLayout topBar;
	private FrameLayout overlay;
	private TextView doneButton;
	private TextView counterDisplay;
	private ToggleButton heartToggle;
	private TextView likeCount;
	private ImageView shareButton;
	private FrameLayout bottomBar;
	private FrameLayout descriptionContainer;
	private ImageView expandExtras;
	private ImageView arrowNext;
	private ImageView arrowPrevious;
	private TextView title;
	private TextView description;
    private FrameLayout progressBarBlack;

	/**
	 * Drawable IDs set in onCreateView. The pager callbacks switch each arrow between its normal
	 * and gray icon.
	 */
	private int arrowNextImage;
	private int arrowNextGrayImage;
	private int arrowPreviousImage;
	private int arrowPreviousGrayImage;

	/**
	 * isOverlayShowing keeps the user's choice to hide the bars by tapping a slide, so
	 * updateOverlays can reapply it on each page change. isBottomMenuShowing tracks whether the
	 * description panel is expanded.
	 */
	private boolean isOverlayShowing;
	private boolean isBottomMenuShowing;

	/**
	 * Both are created in initTheRestOfContent. The pager field stays null until an image in the
	 * list is tapped, and a new pager replaces it on every tap.
	 */
	private ContentGalleryVerticalFragment contentGalleryVerticalFragment;
	private ContentGalleryPagerFragment contentGalleryPagerFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass may supply a view; this layout is inflated only when it returns null.
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.content_gallery_fragment,
					container, false);
		}

		fragmentHolder = (FrameLayout) rootView
				.findViewById(R.id.fragmentHolder);
		topBar = (LinearLayout) rootView.findViewById(R.id.topBar);
		overlay = (FrameLayout) rootView.findViewById(R.id.overlay);
		doneButton = (TextView) rootView.findViewById(R.id.doneButton);
		counterDisplay = (TextView) rootView.findViewById(R.id.counterDisplay);
		heartToggle = (ToggleButton) rootView.findViewById(R.id.heartToggle);
		likeCount = (TextView) rootView.findViewById(R.id.likeCount);
		shareButton = (ImageView) rootView.findViewById(R.id.shareButton);
		bottomBar = (FrameLayout) rootView.findViewById(R.id.bottomBar);
		descriptionContainer = (FrameLayout) rootView
				.findViewById(R.id.descriptionContainer);
		expandExtras = (ImageView) rootView.findViewById(R.id.expandExtras);
		arrowNext = (ImageView) rootView.findViewById(R.id.arrowNext);
		arrowPrevious = (ImageView) rootView.findViewById(R.id.arrowPrevious);
		title = (TextView) rootView.findViewById(R.id.title);
		description = (TextView) rootView.findViewById(R.id.description);
        progressBarBlack = (FrameLayout)rootView.findViewById(R.id.progressBarBlack);

		arrowNextImage = R.drawable.arrow_right;
		arrowNextGrayImage = R.drawable.arrow_right_gray;
		arrowPreviousImage = R.drawable.arrow_left;
		arrowPreviousGrayImage = R.drawable.arrow_left_gray;

		// The bottom bar stays hidden while the list is shown and is made visible only when a list
		// image opens the pager.
		isOverlayShowing = true;
		isBottomMenuShowing = false;

		bottomBar.setVisibility(View.GONE);

		((GenericActivity) getActivity())
				.setOnBackPressedListener(new OnBackPressedListener() {
					// With the pager shown (BACK), back first collapses an open description, and
					// otherwise pops the pager. With the list shown, the listener unregisters
					// itself before handing over to the activity's own back logic, so later
					// presses no longer come here.
					@Override
					public void onBackPressed() {
						if (doneButton.getText().toString()
								.equalsIgnoreCase(DONE_BUTTON_BACK)) {
							if (isBottomMenuShowing) {
								closeBottomMenu();
							} else {
								// Pops the transaction added by setReplaceFragmentBackStack, which
								// brings the vertical list back.
								getChildFragmentManager().popBackStack();
							}
						} else {
							((GenericActivity) getActivity())
									.setOnBackPressedListener(null);
							((GenericActivity) getActivity())
									.onBackPressedLogic();
						}
					}
				});

		// Done collapses the description, which sends the close event even when nothing was open,
		// and then triggers the activity's back press.
		doneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeBottomMenu();
				getActivity().onBackPressed();
			}
		});

		heartToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// isHearting blocks a second vote while one is in flight and is cleared in both
				// callbacks. The toggle has already flipped when onClick runs, so isChecked() is
				// the new state sent to upVote. On failure the toggle is flipped back.
				if (!isHearting) {
					if (ProfileManager.getInstance(getActivity()).isSignedIn()) {
						isHearting = true;
						ContentManager.getInstance(getActivity()).upVote(
								result, heartToggle.isChecked(),
								new ContentListener() {
									@Override
									public void success(JSONObject response,
											int vertical, int category) {
										// The count is read back from result.votes after success,
										// not from the response object.
										likeCount.setText(result.votes);
										isHearting = false;
									}

									@Override
									public void failed(VolleyError volleyError) {
										heartToggle
												.setChecked(!heartToggle
														.isChecked());
										isHearting = false;
									}
								});
					} else {
						// Same as setChecked(!isChecked()): it undoes the tap's flip before
						// sending a signed-out user to the login page.
						heartToggle.setChecked(heartToggle.isChecked() ? false
								: true);
						showLoginPage();
					}
				}
			}
		});

		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Returns early when the fragment is detached, because every step below needs the
				// activity.
				if (getActivity() == null
						|| getActivity().getApplication() == null) {
					return;
				}

				AppEventsLogger logger = AppEventsLogger
						.newLogger(getActivity());
				Bundle mParameters = new Bundle();
				mParameters.putString(
						AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,
						"Share Icon");
				mParameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,
						"Gallery");
				mParameters
						.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION,
								result.title);
				// result.imageIndex must lie within result.images. The same slide share URL
				// becomes the body of the share intent below.
				mParameters
						.putString("Image URL",
								result.images[result.imageIndex].shareURL);
				logger.logEvent("fb_mobile_achievement_unlocked",
						mParameters);

				AnalyticsManager
						.getInstance(getActivity())
						.sendGoogleAnalyticCategoryActionLabel("Share",
								"Share via Native Share Icon", result.title);
				// Attributes are passed as alternating key and value arguments.
				AnalyticsManager
						.getInstance(getActivity())
						.welmelioSetUsersAttributes(
								"date_shared_content",
								((GenericActivity) getActivity())
										.getCurrentDate(),
								"share_content_vertical",
								result.vertical,
								"share_content_category",
								result.type,
								"share_content_slug",
								result.slug,
								"share_content_title",
								result.title);
				AnalyticsManager.getInstance(getActivity())
						.welmelioTrackEvents("share_content");

				// A plain-text ACTION_SEND with the gallery title as subject and the slide's share
				// URL as text, wrapped in a chooser so the user picks the target app.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, result.title);
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						result.images[result.imageIndex].shareURL);
				getActivity().startActivity(
						Intent.createChooser(sendIntent,
								"Social Sharing"));
			}
		});

		arrowPrevious.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The guard uses result.imageIndex, not the pager's current item. At index 0 the
				// tap is ignored; at index 3 the pager animates to its current item minus one
				// after updateTopAndBottomFragments runs.
				if (result.imageIndex > 0) {
					contentGalleryPagerFragment.updateTopAndBottomFragments();
					contentGalleryPagerFragment.getDisplayImagePager()
							.setCurrentItem(
									contentGalleryPagerFragment
											.getDisplayImagePager()
											.getCurrentItem() - 1, true);
				}
			}
		});

		arrowNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With 10 images the last allowed index is 9, so at 9 the tap does nothing.
				if (result.imageIndex < result.images.length - 1) {
					contentGalleryPagerFragment.updateTopAndBottomFragments();
					contentGalleryPagerFragment.getDisplayImagePager()
							.setCurrentItem(
									contentGalleryPagerFragment
											.getDisplayImagePager()
											.getCurrentItem() + 1, true);
				}
			}
		});

		// Swallow taps so they don't reach the content underneath the bars
		topBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		bottomBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		// The owner is notified only after every view and handler is set, so anything it triggers
		// finds them bound.
		if (listener != null) {
			listener.onCreateView();
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (listener != null) {
			// Reports the inherited position so the owner knows which gallery was destroyed.
			listener.onDestroy(position);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getActivity() != null) {
			// Orientation is read from the current resources. Landscape hides the activity's top
			// bar and the system bars and reports orientation(false); any other orientation shows
			// the system bars again and reports orientation(true).
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				((GenericActivity) getActivity()).getTopBarHolder()
						.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					getActivity().getWindow()
							.getDecorView()
							.setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
											| View.SYSTEM_UI_FLAG_FULLSCREEN
											| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				} else {
					getActivity().getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				if (listener != null) {
					listener.orientation(false);
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					getActivity().getWindow().getDecorView()
							.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				} else {
					getActivity().getWindow()
							.clearFlags(
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				if (listener != null) {
					listener.orientation(true);
				}
			}
		}
	}

    /**
     * Callbacks to this fragment's owner. Within this class only onCreateView, orientation and
     * onDestroy are invoked.
     */
    public interface FragmentListener {
        public void onCreateView();
        public void orientation(boolean isPortrait);
        public void doneButtonPressed();
        public void onDestroy(int position);
        public void onZoom(boolean isZoomed);
    }
    /**
     * Optional; every call site checks it for null.
     */
    private FragmentListener listener;
    public void setFragmentListener(FragmentListener listener) {
        this.listener = listener;
    }

	/**
	 * Hides the description with a slide-out animation and clears isBottomMenuShowing. The close
	 * event is sent on every call while attached, whatever the panel's prior state.
	 */
	public void closeBottomMenu() {
		descriptionContainer.startAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.slide_out_bottom));
		descriptionContainer.setVisibility(View.GONE);

		isBottomMenuShowing = false;

		if (getActivity() != null
				&& getActivity().getApplication() != null) {
			AnalyticsManager
					.getInstance(getActivity())
					.sendGoogleAnalyticCategoryActionLabel(
							"Gallery",
							"Click to Close Gallery Description",
							result.title);
		}
	}

	@Override
	public void setOrientationLandscapeEnable() {
		// Full sensor orientation allows landscape, which onConfigurationChanged answers by going
		// full screen.
		if (getActivity() != null) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
	}

	/**
	 * Instant hide, used when a slide tap hides the bars and when updateOverlays finds
	 * isOverlayShowing false.
	 */
	public void removeOverlays() {
		topBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		descriptionContainer.setVisibility(View.GONE);
	}

	/**
	 * Ad slides keep the bottom bar. The counter becomes INVISIBLE rather than GONE, so it still
	 * takes its layout space.
	 */
	public void removeOverlaysForAd() {
		topBar.setVisibility(View.GONE);
		counterDisplay.setVisibility(View.INVISIBLE);
		descriptionContainer.setVisibility(View.GONE);
	}

	/**
	 * Only starts fade-outs; the slide-tap handler changes visibility by calling removeOverlays
	 * right after.
	 */
	public void removeOverlaysAnimation() {
		if (getActivity() != null) {
			topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.fade_out));
			bottomBar.startAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.fade_out));

			if (isBottomMenuShowing) {
				descriptionContainer.startAnimation(AnimationUtils
						.loadAnimation(getActivity(), R.anim.fade_out));
			}
		}
	}

	public void showOverlays() {
		topBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		// The counter is restored here because removeOverlaysForAd hides it. The description comes
		// back only if it was expanded.
		counterDisplay.setVisibility(View.VISIBLE);

		if (isBottomMenuShowing) {
			descriptionContainer.setVisibility(View.VISIBLE);
		}
	}

	public void showOverlaysAnimation() {
		if (getActivity() != null) {
			topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.fade_in));
			bottomBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.fade_in));

			if (isBottomMenuShowing) {
				descriptionContainer.startAnimation(AnimationUtils
						.loadAnimation(getActivity(), R.anim.fade_in));
			}
		}
	}

	public void updateOverlays() {
		// Runs from onPageSelected on each page change and once from initTheRestOfContent. Ad
		// slides ignore isOverlayShowing and gray the extras icon. Other slides show a counter
		// such as "4/12", built from the slide's own index field and imagesLength rather than from
		// imageIndex.
		if (result.images[result.imageIndex].isAd) {
			removeOverlaysForAd();
			expandExtras.setImageResource(R.drawable.horizontal_dots_gray);
		} else {
			if (isOverlayShowing) {
				showOverlays();
			} else {
				removeOverlays();
			}

			counterDisplay.setText(result.images[result.imageIndex].index
					+ "/" + result.imagesLength);
			expandExtras.setImageResource(R.drawable.horizontal_dots_white);
		}

        if (getActivity() != null) {
            // Like initTheRestOfContent, a slide without its own description shows the gallery's.
            ((GenericActivity) getActivity()).setTextViewHTML(description,
                    result.images[result.imageIndex].description != null
                            ? result.images[result.imageIndex].description : result.description,
                    Color.parseColor("#FFFFFF"));

            // Resets the scroll so each slide's text starts at its top.
            descriptionContainer.scrollTo(0, 0);

            // The screen name uses the zero-based imageIndex, so the first slide is logged as
            // "Slide 0", while the counter shows the slide's index field.
            if (getActivity().getApplication() != null) {
                AnalyticsManager
                        .getInstance(getActivity())
                        .sendGoogleAnalyticScreenName(
                                result.title + " Slide "
                                        + result.imageIndex);
            }
        }
	}

	@Override
	public void initTheRestOfContent() {
		super.initTheRestOfContent();
        // Hides the loading overlay, then shows the slide's HTML description, or the gallery's
        // when the slide has none. LinkMovementMethod makes links in that HTML tappable.
        progressBarBlack.setVisibility(View.GONE);

		if (result.images[result.imageIndex].description != null) {
			description
					.setText(Html
							.fromHtml(result.images[result.imageIndex].description));
		} else {
			description.setText(Html.fromHtml(result.description));
		}
		description.setMovementMethod(LinkMovementMethod.getInstance());

		// Each content load shows the bars again, whatever the user chose before.
		isOverlayShowing = true;

		contentGalleryVerticalFragment = new ContentGalleryVerticalFragment();
		contentGalleryVerticalFragment
				.setFragmentListener(new ContentGalleryVerticalFragment.FragmentListener() {
					@Override
					public void onCreateView() {
						// result reaches the list only from its own onCreateView callback, so its
						// views exist when initGalleryVertical runs.
						contentGalleryVerticalFragment
								.initGalleryVertical(result);
					}

					@Override
					public void onImageClick(final int position) {
						// Opens the pager at the tapped list position. imageIndex is set first, so
						// the counter and every later handler see the tapped slide.
						doneButton.setText(DONE_BUTTON_BACK);
						bottomBar.setVisibility(View.VISIBLE);

						result.imageIndex = position;

						counterDisplay
								.setText(result.images[result.imageIndex].index
										+ "/" + result.imagesLength);

						// The field now points at this new pager, and the arrow handlers in
						// onCreateView use it.
						contentGalleryPagerFragment = new ContentGalleryPagerFragment();
						contentGalleryPagerFragment
								.setFragmentListener(new ContentGalleryPagerFragment.FragmentListener() {
									@Override
									public void onCreateView() {
										contentGalleryPagerFragment
												.initGalleryPager(result,
														position);
									}

									@Override
									public void onDestroy(int position) {
										// When the pager goes away, the controls return to list
										// mode and the list scrolls to the slide last shown.
										doneButton.setText(DONE_BUTTON_DONE);
										bottomBar
												.setVisibility(View.GONE);
										contentGalleryVerticalFragment
												.scrollTo(position);
									}

									@Override
									public void setArrowNextImage() {
										// The pager decides gray or normal; these four callbacks
										// only map each call to a drawable field.
										arrowNext
												.setImageResource(arrowNextImage);
									}

									@Override
									public void setArrowPreviousImage() {
										arrowPrevious
												.setImageResource(arrowPreviousImage);
									}

									@Override
									public void setArrowNextImageGray() {
										arrowNext
												.setImageResource(arrowNextGrayImage);
									}

									@Override
									public void setArrowPreviousImageGray() {
										arrowPrevious
												.setImageResource(arrowPreviousGrayImage);
									}

									@Override
									public void onPageSelected() {
										updateOverlays();
									}

									@Override
									public void onImageClick() {
										// Tapping a non-ad slide toggles the bars, with topBar
										// visibility as the current state. The choice is stored in
										// isOverlayShowing so later pages keep it.
										if (!result.images[result.imageIndex].isAd) {
											if (topBar.getVisibility() == View.VISIBLE) {
												isOverlayShowing = false;
												removeOverlaysAnimation();
												removeOverlays();
											} else {
												isOverlayShowing = true;
												showOverlaysAnimation();
												showOverlays();
											}
										}
									}

                                    @Override
                                    public void orientation(boolean isPortrait) {

                                    }

                                    @Override
                                    public void onZoom(boolean isZoomed) {
                                    }
								});

						// Put on the child back stack, so back or Done pops it and shows the list
						// again.
						setReplaceFragmentBackStack(contentGalleryPagerFragment);
					}
				});

		// No back stack entry here, because the list is the base of the child stack.
		setReplaceFragment(contentGalleryVerticalFragment);

		expandExtras.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Does nothing on ad slides; otherwise it toggles the description panel and
				// isBottomMenuShowing together.
				if (getActivity() != null
						&& !result.images[result.imageIndex].isAd) {
					if (descriptionContainer.getVisibility() == View.GONE) {
						descriptionContainer.setVisibility(View.VISIBLE);
						descriptionContainer.startAnimation(AnimationUtils
								.loadAnimation(getActivity(),
										R.anim.slide_in_bottom));

						isBottomMenuShowing = true;

						if (getActivity().getApplication() != null) {
							AnalyticsManager
									.getInstance(getActivity())
									.sendGoogleAnalyticCategoryActionLabel(
											"Gallery",
											"Click to Expand Gallery Description",
											result.title);
						}
					} else {
						closeBottomMenu();
					}
				}
			}
		});

		// Applies the bars, counter and description for the starting imageIndex. The bottom bar is
		// then hidden again because the list, not the pager, shows first.
		updateOverlays();

		bottomBar.setVisibility(View.GONE);

		// Runs only when a real sort category and tab are set. Example: stored galleryIndex 2 and
		// position 5 write 5 back and reset imageIndex to 0; opening position 5 again leaves both
		// unchanged.
		if (sortCategory != -1
				&& sortCategory != Sort.SORT_NONE
				&& sortCategory != Sort.SORT_CATEGORY_SEARCH
				&& sortTab != Sort.SORT_TAB_NONE) {
			if (getActivity() != null) {
				ContentDTO contentDTO = ContentManager.getInstance(
						getActivity()).getContentDTO(sortCategory, sortTab);
				if (contentDTO.galleryIndex != position) {
					contentDTO.galleryIndex = position;
					result.imageIndex = 0;

					ContentManager.getInstance(getActivity()).setContentDTO(
							sortCategory, sortTab, contentDTO);
				}
			}
		}

		if (getActivity() != null) {

			AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
			Bundle mParameters = new Bundle();
			mParameters
					.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,
							"Gallery");
			mParameters.putString(
					AppEventsConstants.EVENT_PARAM_CONTENT_ID, result.title);
			logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT,
					mParameters);
		}

		title.setText(result.title.toUpperCase());
		// The heart starts checked when this entry's ID is in the user's own list, stored under
		// category ALL and tab MINE.
		heartToggle.setChecked(ContentManager
				.getInstance(getActivity())
				.getContentDTO(Sort.SORT_CATEGORY_ALL, Sort.SORT_TAB_MINE)
				.resultEntryIDs.contains(result.entryId));
		likeCount.setText(result.votes);

		AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticScreenName(
				"Gallery: " + result.title);

		if (getActivity() != null) {
			// Keys and values alternate; the gallery's share link is recorded as the last viewed
			// URL.
			AnalyticsManager.getInstance(getActivity()).welmelioSetUsersAttributes(
					"date_viewed_gallery",
					((GenericActivity) getActivity()).getCurrentDate(),
					"gallery_title_viewed_last", result.title,
					"gallery_slug_viewed_last", result.slug,
					"gallery_vertical_viewed_last", result.vertical,
					"gallery_url_viewed_last", result.links.share.href);
			AnalyticsManager.getInstance(getActivity()).welmelioTrackEvents(
					"view_gallery");
		}
	}

	public boolean isBottomMenuShowing() {
		return isBottomMenuShowing;
	}

	/**
	 * Replaces the child in fragmentHolder without a back stack entry, and does nothing before
	 * onCreateView has bound fragmentHolder. commitAllowingStateLoss lets the swap go through even
	 * after state is saved, at the cost of the swap not being restored.
	 */
	public void setReplaceFragment(final Fragment fragment) {
		if (fragmentHolder != null) {
			FragmentTransaction fragmentTransaction = getChildFragmentManager()
					.beginTransaction();

			fragmentTransaction.replace(fragmentHolder.getId(), fragment);
			if(fragmentTransaction != null) {
				fragmentTransaction.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Same as setReplaceFragment, but the transaction is recorded, so popBackStack in the back
	 * handler undoes it and the previous child returns.
	 */
	public void setReplaceFragmentBackStack(final Fragment fragment) {
		if (fragmentHolder != null) {
			FragmentTransaction fragmentTransaction = getChildFragmentManager()
					.beginTransaction();

			fragmentTransaction.replace(fragmentHolder.getId(), fragment);
			fragmentTransaction.addToBackStack(null);
			if(fragmentTransaction != null) {
				fragmentTransaction.commitAllowingStateLoss();
			}
		}
	}
}

/*
 * Shows one daily item in a vertical pager. Page 0 is a cover, an optional ad page follows, and
 * the last page holds a video, gallery, listicle or article fragment chosen by resultsDTO.type.
 * setContentFragment builds the fragment array and the adapter, so onCreateView must run first or
 * viewPager is still null. Page changes pause or resume the media, lock the activity to portrait
 * away from the content page, and show or hide the top bar. A sensor listener unlocks rotation on
 * the content page for video, gallery and listicle once the device has been read as near portrait.
 */
package com.talrimex.playboynow.theDaily;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.content.article.ContentArticleFragment;
import com.talrimex.playboynow.content.gallery.ContentGalleryFragment;
import com.talrimex.playboynow.content.video.ContentVideoFragment;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.generic.ViewPagerFragmentAdapter;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.view.VerticalViewPager;

public class DailyContentFragment extends Fragment {

	private ViewPagerFragmentAdapter adapter;
	private VerticalViewPager viewPager;
	private View contentView;
	/**
	 * Index 0 is the cover, index 1 is the ad when there is one, and the last index is the
	 * content; the length always equals fragmentSize.
	 */
	private Fragment[] fragment;
	// cover, (ad,) content
	private int fragmentSize;
	/**
	 * Mirrors the pager's selected position and is written both by onPageSelected and by
	 * setCurrentItem.
	 */
	public int currenItem;
	private ResultsDTO resultsDTO;
	private FragmentListener listener;

	// SCREEN ROTATION
	private OrientationEventListener myOrientationEventListener;
	/**
	 * Set once initContent has been called on the video fragment; pauseVideo and resumeVideo do
	 * nothing until then.
	 */
	private boolean isVideoStarted;
	/**
	 * Latch set by the sensor listener on a near-portrait reading while the content page shows;
	 * cleared whenever portrait is forced.
	 */
	private boolean shouldSetOrientationLandscapeEnable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A plain Fragment's onCreateView returns null, so the layout is normally inflated below.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.daily_content_fragment, container, false);
		}

		viewPager = (VerticalViewPager) contentView.findViewById(R.id.viewPager);
		isVideoStarted = false;
		currenItem = 0;
		shouldSetOrientationLandscapeEnable = false;
		viewPager.setScrollVelocity(200);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// On the cover the media pauses and portrait is locked. The latch is reset, so
				// returning to the content needs a fresh near-portrait reading before rotation
				// unlocks.
				if (position == 0) {
					pauseVideo();
					orientationPortraitOnly();
					shouldSetOrientationLandscapeEnable = false;
					if (resultsDTO != null) {
						if (resultsDTO.type.equalsIgnoreCase("video")) {
							
						} else if (resultsDTO.type.equalsIgnoreCase("gallery")) {
							
						} else if (resultsDTO.type.equalsIgnoreCase("listicle")) {
							
						} else if (resultsDTO.type.equalsIgnoreCase("article")) {
							pauseArticle();
						}
					}
				} else {
					// The last page is the content: position 2 when an ad page exists
					// (fragmentSize 3), otherwise position 1.
					if (position == fragmentSize - 1) {
						if (resultsDTO != null) {
							if (resultsDTO.type.equalsIgnoreCase("video")) {
								// The first visit starts the video through initContent, and later
								// visits resume it. For video fragmentSize is always 2, so
								// fragment[1] is the last page.
								if (isVideoStarted == false) {
									((ContentVideoFragment)(fragment[1])).initContent(resultsDTO, -1, -1, -1);
									isVideoStarted = true;
								} else {
									resumeVideo();
								}
							} else if (resultsDTO.type.equalsIgnoreCase("gallery")) {
								
							} else if (resultsDTO.type.equalsIgnoreCase("listicle")) {
								
							} else if (resultsDTO.type.equalsIgnoreCase("article")) {
								resumeArticle();
							}
						}
						if (getActivity() != null && getActivity().getApplication() != null) {
							AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Navigation", "The Daily", "Cover: Show Content");
						}
					} else {
						// The middle page (the ad) also forces portrait and clears the latch.
						orientationPortraitOnly();
						shouldSetOrientationLandscapeEnable = false;
						if (resultsDTO != null) {
							if (resultsDTO.type.equalsIgnoreCase("video")) {
								
							} else if (resultsDTO.type.equalsIgnoreCase("gallery")) {
								
							} else if (resultsDTO.type.equalsIgnoreCase("listicle")) {
								
							} else if (resultsDTO.type.equalsIgnoreCase("article")) {
								pauseArticle();
							}
						}
					}
				}
				currenItem = position;
				// This reads viewPager.getCurrentItem(), so it runs after currenItem is updated
				// for the new page.
				updateTopBarAndOrientationPreference();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}

		});

		if (listener != null) {
			listener.onCreateView();
		}
		
		// A view made again replaces the listener, so the one before is disabled first.
		if (myOrientationEventListener != null) {
			myOrientationEventListener.disable();
		}
		myOrientationEventListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_UI) {

            @Override
            public void onOrientationChanged(int arg0) {
            	// fragmentSize is 0 until setContentFragment runs, so the test is against -1 and
            	// fails, and resultsDTO is not read before it is set.
            	if (viewPager.getCurrentItem() == fragmentSize - 1) {
                	if (resultsDTO.type.equalsIgnoreCase("video") || resultsDTO.type.equalsIgnoreCase("gallery") || resultsDTO.type.equalsIgnoreCase("listicle")) {
                		// 0 is portrait
                		if (arg0 >= 0 && arg0 < 20) {
        					// Only readings from 0 to 19 latch. For example, 10 counts but 350
        					// does not, nor the unknown -1 of a device lying flat.
        					shouldSetOrientationLandscapeEnable = true;
        				}
                    	// Once latched, every later reading on the content page asks for
                    	// full-sensor rotation again, until a page change, back press or video end
                    	// clears the latch.
                    	if (shouldSetOrientationLandscapeEnable) {
                    		Log.d("daily", "orientationChanged arg0 = " + arg0 + " shouldSetOrientationLandscapeEnable = true if");
                    		setOrientationLandscapeEnable();
                    	}
                    	Log.d("daily", "orientationChanged arg0 = " + arg0 + " shouldSetOrientationLandscapeEnable = " + shouldSetOrientationLandscapeEnable);
                	}
                }
            }
        };

        // Without an orientation sensor the listener stays disabled and the content page stays in
        // portrait.
        if (myOrientationEventListener != null && myOrientationEventListener.canDetectOrientation() == true) {
            myOrientationEventListener.enable();
        }
		
		return contentView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops sensor callbacks that would otherwise keep calling into this fragment after it is
		// destroyed.
		if (myOrientationEventListener != null) {
			myOrientationEventListener.disable();
		}
	}

	public void setFragmentListener(FragmentListener listener) {
		this.listener = listener;
	}

	public void setContentFragment(final ResultsDTO resultsDTO) {

		this.resultsDTO = resultsDTO;

		// if ad (and not video) set size to 3
		fragmentSize = 2;
		// Video never gets a third page, even when hasAd is true.
		if (resultsDTO.hasAd == true && !resultsDTO.type.equalsIgnoreCase("video")) {
			fragmentSize = 3;
		}
		fragment = new Fragment[fragmentSize];
		fragment[0] = new DailyContentCoverFragment();
		((DailyContentCoverFragment)(fragment[0])).setDailyDigesContentCoverFragmentListener(new DailyContentCoverFragment.DailyDigesContentCoverFragmentListener() {

			@Override
			public void onCreateView() {
				((DailyContentCoverFragment)(fragment[0])).initFragment(resultsDTO);
			}

			@Override
			public void accessContentButtonPressed() {
				// Page 1 is the ad when there is one, otherwise the content.
				viewPager.setCurrentItem(1, true);
			}
			
		});

		// For a video with an ad, the ad fragment placed here at index 1 is replaced below,
		// because fragmentSize is 2 and the video also goes to index 1.
		if (resultsDTO.hasAd == true) {
			fragment[1] = new DailyContentAdFragment();
			((DailyContentAdFragment)(fragment[1])).setFragmentListener(new DailyContentAdFragment.FragmentListener() {

				@Override
				public void onCreateView() {
					((DailyContentAdFragment)(fragment[1])).setFragment(resultsDTO.adCustomParams);
				}
				
			});
		}

		if (resultsDTO.type.equalsIgnoreCase("video")) {
			fragment[fragmentSize - 1] = new ContentVideoFragment();
			((ContentVideoFragment)(fragment[fragmentSize - 1])).setFragmentListener(new ContentVideoFragment.FragmentListener() {

				@Override
				public void onCreateView() {}

				@Override
				public void onDestroy(int fragmentNumber) {}

				@Override
				public void onVideoComplete(int fragmentNumber, ResultsDTO resultsDTO, int sortCategory) {
					videoCompleteLogic();
				}

				@Override
				public void orientation(boolean portrait) {
					// Paging follows orientation: in landscape both this pager and the listener's
					// pager stop paging, and back in portrait they page again.
					viewPager.setPagingEnabled(portrait);
					if (listener != null) {
						listener.setPagingEnabled(portrait);
					}
				}

				@Override
				public void onAdStart() {}

				@Override
				public void onAdFinished() {}

				@Override
				public void showingUpNext() {}

				@Override
				public void doneButtonPressed() {
					backPressedLogic();
				}
			});
		} else if (resultsDTO.type.equalsIgnoreCase("gallery")) {
			fragment[fragmentSize - 1] = new ContentGalleryFragment();
			((ContentGalleryFragment)(fragment[fragmentSize - 1])).setFragmentListener(new ContentGalleryFragment.FragmentListener() {

				@Override
				public void onCreateView() {
					((ContentGalleryFragment)(fragment[fragmentSize - 1])).initContent(resultsDTO, -1, -1, -2);
				}

				@Override
				public void onDestroy(int fragmentNumber) {

				}

				@Override
				public void onZoom(boolean isZoomed) {
					// While the gallery is zoomed, this pager and the listener's pager stop
					// paging.
					viewPager.setPagingEnabled(!isZoomed);
					if (listener != null) {
						listener.setPagingEnabled(!isZoomed);
					}
				}

				@Override
				public void orientation(boolean potrait) {
					viewPager.setPagingEnabled(potrait);
					if (listener != null) {
						listener.setPagingEnabled(potrait);
					}
				}

				@Override
				public void doneButtonPressed() {
					backPressedLogic();
				}
				
			});
		} else if (resultsDTO.type.equalsIgnoreCase("listicle")) {
			fragment[fragmentSize - 1] = new ContentGalleryFragment();
			((ContentGalleryFragment)(fragment[fragmentSize - 1])).setFragmentListener(new ContentGalleryFragment.FragmentListener() {

				@Override
				public void onCreateView() {
					((ContentGalleryFragment)(fragment[fragmentSize - 1])).initContent(resultsDTO, -1, -1, -2);
				}

				@Override
				public void onDestroy(int fragmentNumber) {
				}

				@Override
				public void onZoom(boolean isZoomed) {
					viewPager.setPagingEnabled(!isZoomed);
					if (listener != null) {
						listener.setPagingEnabled(!isZoomed);
					}
				}

				@Override
				public void orientation(boolean potrait) {
					viewPager.setPagingEnabled(potrait);
					if (listener != null) {
						listener.setPagingEnabled(potrait);
					}
				}

				@Override
				public void doneButtonPressed() {
					backPressedLogic();
				}
			});
		} else if (resultsDTO.type.equalsIgnoreCase("article")) {
			fragment[fragmentSize - 1] = new ContentArticleFragment();
				((ContentArticleFragment)(fragment[fragmentSize - 1])).setFragmentListener(new ContentArticleFragment.FragmentListener() {
					@Override
					public void onCreateView() {
						((ContentArticleFragment)(fragment[fragmentSize - 1])).initContent(resultsDTO, -1, -1, -1);
					}

					@Override
					public void onDestroy(int position) {
					}

					@Override
					public void doneButtonPressed() {
						Log.d("article", "donebuttonpressed");
						backPressedLogic();
					}
				});
		}

		// Calling setContentFragment again replaces the array and the adapter, but isVideoStarted
		// and the latch keep their values.
		adapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), fragment);
		viewPager.setAdapter(adapter);
	}

	public OrientationEventListener getMyOrientationEventListener() {
		return myOrientationEventListener;
	}
	
	/**
	 * Works in order: an open bottom menu is closed first, otherwise landscape is forced back to
	 * portrait, otherwise the pager scrolls to the cover. Articles never report a bottom menu, so
	 * they go straight to the orientation check.
	 */
	public void backPressedLogic() {

		Log.d("article", "backPressedLogic");
		// if menu open close menu
		// if landscape go back to portrait
		// else go to cover page
		boolean superClassOnBackPressed = true;
		if (isBottomMenuShowing()) {
			closeBottomMenu();
			superClassOnBackPressed = false;
		}

		if (superClassOnBackPressed == true) {
			// close fullscreen
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				shouldSetOrientationLandscapeEnable = false;
				orientationPortraitOnly();
				superClassOnBackPressed = false;
			} else if (superClassOnBackPressed == true) {
				// go to cover page
				viewPager.setCurrentItem(0,true);
			}
		}
	}
	
	
	/*
	 * UI UPDATES
	 */
	public void updateTopBarAndOrientationPreference() {
		// Cover: top bar shown and portrait locked. Content: top bar hidden, and orientation is
		// left to the sensor listener. Ad: top bar hidden and portrait locked.
		if (viewPager.getCurrentItem() == 0) {
			Log.d("daily", "updateTopBarAndOrientationPreference cover");
			if (getActivity() != null) {
				((GenericActivity)(getActivity())).getTopBarHolder().setVisibility(View.VISIBLE);
			}
			orientationPortraitOnly();
		} else if (viewPager.getCurrentItem() == fragmentSize - 1) {
			Log.d("daily", "updateTopBarAndOrientationPreference content");
			if (getActivity() != null) {
				((GenericActivity)(getActivity())).getTopBarHolder().setVisibility(View.GONE);
			}
		} else {
			Log.d("daily", "updateTopBarAndOrientationPreference ad");
			if (getActivity() != null) {
				((GenericActivity)(getActivity())).getTopBarHolder().setVisibility(View.GONE);
			}
			orientationPortraitOnly();
		}
	}
	
	/*
	 * VIDEO LOGIC
	 */

	public void pauseVideo() {
		if (resultsDTO != null && resultsDTO.type.equalsIgnoreCase("video") && isVideoStarted) {
			// The pause reaches the video fragment's onPause directly, 500 ms after the cover is
			// selected.
			viewPager.postDelayed(new Runnable() {

				@Override
				public void run() {
					((ContentVideoFragment)(fragment[fragmentSize - 1])).onPause();
				}
			}, 500);
		}
	}
	
	public void resumeVideo() {
		if (resultsDTO != null && resultsDTO.type.equalsIgnoreCase("video") && isVideoStarted) {
			// post queues the resume on the UI thread after the current page-change work finishes.
			viewPager.post(new Runnable() {

				@Override
				public void run() {
					((ContentVideoFragment)(fragment[fragmentSize - 1])).onResume();	
				}
			});
		}
	}
	
	/*
	 * ARTICLE LOGIC
	 */

	public void pauseArticle() {
		if (resultsDTO != null && resultsDTO.type.equalsIgnoreCase("article")) {
			// Pauses the article's WebView through the fragment's getWebView, queued on the UI
			// thread.
			viewPager.post(new Runnable() {

				@Override
				public void run() {
					((ContentArticleFragment)(fragment[fragmentSize - 1])).getWebView().onPause();
				}
			});
		}
	}
	
	public void resumeArticle() {
		if (resultsDTO != null && resultsDTO.type.equalsIgnoreCase("article")) {
			viewPager.post(new Runnable() {

				@Override
				public void run() {
					((ContentArticleFragment)(fragment[fragmentSize - 1])).getWebView().onResume();
				}
			});
		}
	}
	
	/*
	 * ORIENTATION LOGIC
	 */
	
	public void videoCompleteLogic() {
		// Clearing the latch first stops the sensor listener from unlocking rotation again right
		// after portrait is forced.
		shouldSetOrientationLandscapeEnable = false;
		orientationPortraitOnly();
	}
	
	public void orientationPortraitOnly() {
		if (getActivity() != null) {
			Log.d("daily", "getActivity().setRequestedOrientation portrait");
			// Forcing portrait also turns paging back on in the listener, undoing any paging lock
			// set in landscape or while zoomed.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (listener != null) {
				listener.setPagingEnabled(true);
			}
		}
	}
	
	/**
	 * Makes the same full-sensor request as setOrientationLandscapeEnable, without the log line.
	 */
	public void orientationRotatable() {
		if (getActivity() != null) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
	}
	
	public void setOrientationLandscapeEnable() {
		if (getActivity() != null) {
			Log.d("daily", "getActivity().setRequestedOrientation setOrientationLandscapeEnable");
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
	}
	
	/*
	 * INTERFACE
	 */
	
	public interface FragmentListener {
		public void onCreateView();
		/**
		 * Lets the owner follow this pager's paging lock, for example to stop an outer pager from
		 * paging.
		 */
		public void setPagingEnabled(boolean enabled);
	}
	
	public void setCurrentItem(int item) {
		currenItem = item;
		// onPageSelected sets currenItem again when the scroll selects the page.
		viewPager.setCurrentItem(currenItem, true);
	}

	public int getCurrenItem() {
		return currenItem;
	}
	
	/**
	 * Needs resultsDTO to have been set, or the type check throws; articles always return false.
	 */
	public boolean isBottomMenuShowing() {
		boolean isBottomMenuShowing = false;
		
		if (resultsDTO.type.equalsIgnoreCase("video")) {
			isBottomMenuShowing = ((ContentVideoFragment)(fragment[fragmentSize - 1])).isBottomMenuShowing();
		} else if (resultsDTO.type.equalsIgnoreCase("gallery")) {
			isBottomMenuShowing = ((ContentGalleryFragment)(fragment[fragmentSize - 1])).isBottomMenuShowing();
		} else if (resultsDTO.type.equalsIgnoreCase("listicle")) {
			isBottomMenuShowing = ((ContentGalleryFragment)(fragment[fragmentSize - 1])).isBottomMenuShowing();
		} else if (resultsDTO.type.equalsIgnoreCase("article")) {
			
		}
		return isBottomMenuShowing;
	}
	
	public void closeBottomMenu() {
		if (resultsDTO.type.equalsIgnoreCase("video")) {
			((ContentVideoFragment)(fragment[fragmentSize - 1])).closeBottomMenu();
		} else if (resultsDTO.type.equalsIgnoreCase("gallery")) {
			((ContentGalleryFragment)(fragment[fragmentSize - 1])).closeBottomMenu();
		} else if (resultsDTO.type.equalsIgnoreCase("listicle")) {
			((ContentGalleryFragment)(fragment[fragmentSize - 1])).closeBottomMenu();
		} else if (resultsDTO.type.equalsIgnoreCase("article")) {
			
		}
	}
}

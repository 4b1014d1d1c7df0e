/*
 * Shows one edition of The Daily as a swipeable pager. The pages are an optional sponsor ad page,
 * a landing page listing the items, one content page per item, an ending page, and a last page
 * that hands over to the main activity once it is reached. The view reuses the DTO already held by
 * ContentManager or requests it. makeApiCallTheDailySuccess then builds every page fragment up
 * front and wires listeners that push the DTO into each page once that page's view exists. Reading
 * progress lives in shared preferences as a JSON boolean array, which is reset when the edition's
 * display date changes, marked as content pages are selected, and padded with an extra entry once
 * everything is read, which turns on the check mark.
 */
package com.talrimex.playboynow.theDaily;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ContentDTO;
import com.talrimex.playboynow.generic.BaseActivity;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.generic.ViewPagerFragmentAdapter;
import com.talrimex.playboynow.main.MainActivity;
import com.talrimex.playboynow.main.MainContentFragment;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.manager.ContentManager;
import com.talrimex.playboynow.manager.MenuManager;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.settings.GenericMenuFragment;
import com.talrimex.playboynow.util.OnBackPressedListener;
import com.talrimex.playboynow.view.CustomViewPager;

import org.json.JSONObject;

public class DailyFragment extends Fragment {

	/**
	 * Root view of this fragment, inflated from daily_fragment.
	 */
	private View contentView;

	private CustomViewPager displayViewPager;
	private ViewPagerFragmentAdapter displayViewPagerAdapter;
	/**
	 * Page layout, with extraPages of 4 when there is an ad: index 0 is the ad, extraPages - 3 the
	 * landing page, extraPages - 2 up to length - 3 the content pages, length - 2 the ending page,
	 * and length - 1 the main content page. For example, 5 items with an ad give length 9, landing
	 * at 1, content at 2..6, ending at 7 and main at 8.
	 */
	private Fragment[] displayViewPagerFragments;

	private boolean shouldJumpToUnReadPage;
	private ContentDTO theDailyDTO;

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/**
	 * Number of content items; it is also the number of progress slots that are counted.
	 */
	private int theDailyDTOSize;
	/**
	 * Count of non-content pages: 3 (landing, ending, main), plus 1 when a sponsor ad page is
	 * shown first. Every index offset in this class is derived from it.
	 */
	private int extraPages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base Fragment returns no view of its own, so the layout is inflated here.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.daily_fragment, container, false);
		}
		// get the views
		displayViewPager = (CustomViewPager) contentView.findViewById(R.id.displayViewPager);

		shouldJumpToUnReadPage = false;
		if (getArguments() != null) {
			shouldJumpToUnReadPage = getArguments().getBoolean("BUNDLE_THE_DAILY_JUMP_TO_CONTENT");
		}

		if (getActivity() != null) {

			prefs = getActivity().getSharedPreferences("Playboy NOW", Context.MODE_PRIVATE);
			editor = prefs.edit();
			// The closed-toast flag is cleared every time this view is built.
			editor.putBoolean("SHARE_PREFERENCE_THE_DAILY_CLOSED_TOAST", false);
			editor.commit();

			if (ContentManager.getInstance(getActivity()) != null) {
				// Reuses the cached DTO when ContentManager already holds one, so the network
				// request is made only when nothing is cached.
				if (ContentManager.getInstance(getActivity()).getTheDailyDTO() == null) {
					makeApiCallTheDaily();
				} else {
					makeApiCallTheDailySuccess(ContentManager.getInstance(getActivity()).getTheDailyDTO());
				}
			}

			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			((GenericActivity) getActivity()).getMenuFragment().setFragmentListener(new GenericMenuFragment.FragmentListener() {

				@Override
				public void theDailyClicked() {
					// Page 0 is the ad page when there is an ad, otherwise the landing page.
					displayViewPager.setCurrentItem(0, true);
				}
			});

			((GenericActivity) getActivity()).getTopBarLeftTheDailyCounter().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Jumps to the landing page, which is the table of contents.
					displayViewPager.setCurrentItem(extraPages - 3, true);

					if (getActivity() != null && getActivity().getApplication() != null) {
						AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
								"Navigation", "The Daily", "Return to TOC");
					}
				}
			});

			if (getActivity().getApplication() != null) {
				AnalyticsManager.getInstance(getActivity())
						.sendGoogleAnalyticScreenName("The Daily Table of Contents");
			}
		}

		// Installs the pager-aware back handling before any page exists; the handler reads
		// extraPages and the page array only when back is pressed.
		updateOnBackPressed();

		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// the daily

	public void makeApiCallTheDaily() {
		if (getActivity() != null && ContentManager.getInstance(getActivity()) != null) {
			((GenericActivity) getActivity()).loadingScreenShow();
			ContentManager.getInstance(getActivity()).getTheDaily(new ContentManager.ContentListener() {

				@Override
				public void success(JSONObject response, int sortCategory, int sortTab) {
					makeApiCallTheDailySuccess(response);
				}

				@Override
				public void failed(VolleyError error) {
					makeApiCallTheDailyFailed(error);
				}
			});
		}
	}

	/**
	 * Builds the whole pager from the DTO held by ContentManager, resets or keeps progress
	 * depending on the display date, and registers the page-change logic. Everything is skipped
	 * when the fragment is detached.
	 */
	public void makeApiCallTheDailySuccess(JSONObject response) {
		if (getActivity() != null && getActivity().getApplication() != null) {
			theDailyDTO = ContentManager.getInstance(getActivity()).getTheDailyDTO();

			AnalyticsManager.getInstance(getActivity()).welmelioSetUsersAttributes("date_clicked_daily_update",
					((BaseActivity) getActivity()).getCurrentDate(), "daily_title_viewed_last", theDailyDTO.title);
			AnalyticsManager.getInstance(getActivity()).welmelioTrackEvents("daily_click");

			theDailyDTOSize = theDailyDTO.results.size();

			extraPages = 3;
			if (theDailyDTO.hasAd) {
				extraPages = 4;
			}

			// One fragment per result plus the extra pages; with 5 results and no ad this gives 8
			// slots.
			displayViewPagerFragments = new Fragment[theDailyDTOSize + extraPages];

			// The default of "" never matches a real date, so the first run always resets
			// progress; a new display date resets it too.
			if (!prefs.getString("SHARE_PREFERENCE_THE_DAILY_DATE", "")
					.equalsIgnoreCase(theDailyDTO.displayDate)) {
				((GenericActivity) getActivity()).resetTheDailyProgressArray(theDailyDTOSize);
				((GenericActivity) getActivity()).setTheDailyProgress(0, theDailyDTOSize);
			}

			editor.putString("SHARE_PREFERENCE_THE_DAILY_DATE", theDailyDTO.displayDate);
			editor.commit();

			// Checked before any page is shown, so an edition already finished on an earlier visit
			// shows its check mark at once.
			shouldShowCheckMark();

			if (theDailyDTO.hasAd) {
				displayViewPagerFragments[0] = new DailySponsorAdFragment();
				((DailySponsorAdFragment) displayViewPagerFragments[0])
						.setFragmentListener(new DailySponsorAdFragment.FragmentListener() {

							// The ad page receives its parameters only when its view has been
							// created.
							@Override
							public void onCreateView() {
								((DailySponsorAdFragment) displayViewPagerFragments[0])
										.setFragment(theDailyDTO.dailyAdCustomParams);
							}
						});
			}

			displayViewPagerFragments[extraPages - 3] = new DailyLandingPageFragment();
			((DailyLandingPageFragment) displayViewPagerFragments[extraPages - 3])
					.setFragmentListener(new DailyLandingPageFragment.FragmentListener() {

						@Override
						public void onCreateView() {
							((DailyLandingPageFragment) displayViewPagerFragments[extraPages - 3]).init(theDailyDTO);
						}

						@Override
						public void contentItemOnClick(int position) {
							// Item positions are 0-based, so with an ad (extraPages 4) item 0
							// opens page 2.
							displayViewPager.setCurrentItem(extraPages - 2 + position, true);

							if (getActivity() != null && getActivity().getApplication() != null) {
								AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel(
										"The Daily", "Select Content",
										theDailyDTO.results.get(position).title);
							}
						}
					});

			// Fills every slot between the landing page and the ending page with a content page.
			for (int i = extraPages - 2; i < displayViewPagerFragments.length - 2; i++) {
				// Copied into a final local so that each listener keeps its own page index.
				final int position = i;
				displayViewPagerFragments[i] = new DailyContentFragment();
				((DailyContentFragment) displayViewPagerFragments[i])
						.setFragmentListener(new DailyContentFragment.FragmentListener() {

							@Override
							public void onCreateView() {
								((DailyContentFragment) displayViewPagerFragments[position])
										.setContentFragment(theDailyDTO.results.get(position - (extraPages - 2)));
							}

							@Override
							public void setPagingEnabled(boolean enabled) {
								// Lets a content page lock swiping while it needs horizontal
								// gestures for itself.
								displayViewPager.setPagingEnabled(enabled);
							}
						});
			}

			displayViewPagerFragments[displayViewPagerFragments.length - 2] = new DailyEndingPageFragment();
			((DailyEndingPageFragment) displayViewPagerFragments[displayViewPagerFragments.length - 2])
					.setFragmentListener(new DailyEndingPageFragment.FragmentListener() {

						@Override
						public void onCreateView() {
							((DailyEndingPageFragment) displayViewPagerFragments[displayViewPagerFragments.length - 2])
									.initFragment(theDailyDTO);
						}
					});

			// The final page; once it is selected, onPageSelected swaps to MainActivity.
			displayViewPagerFragments[displayViewPagerFragments.length - 1] = new MainContentFragment();
			((MainContentFragment) displayViewPagerFragments[displayViewPagerFragments.length - 1])
					.setListener(new MainContentFragment.FragmentListener() {

						@Override
						public void onCreateView() {
							((MainContentFragment) displayViewPagerFragments[displayViewPagerFragments.length - 1])
									.makeAPICall(Sort.SORT_CATEGORY_ALL, Sort.SORT_TAB_LATEST, "");

							((MainContentFragment) displayViewPagerFragments[displayViewPagerFragments.length - 1])
									.getTabsHolder().setVisibility(View.VISIBLE);
						}

						@Override
						public void shouldNotifyDataSetChange() {
						}

						@Override
						public void onScrollChange(int direction) {
						}

						@Override
						public void onScrollChangedYPixels(float yPixels) {
						}

						@Override
						public void onIdle() {
						}

						@Override
						public void contentOnDestroy() {
						}

						@Override
						public void onHeartToggle() {
						}

						@Override
						public void seriesCallBack(String title, String iconURL) {
						}
					});

			displayViewPagerAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(),
					displayViewPagerFragments);
			displayViewPager.setAdapter(displayViewPagerAdapter);
			// The limit equals the page count, so every page stays created. This is why
			// onPageSelected pauses media and orientation listeners on all content pages that are
			// not selected.
			displayViewPager.setOffscreenPageLimit(displayViewPagerFragments.length);

			displayViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Every content page other than the selected one is paused and stops listening
					// for orientation changes.
					for (int i = extraPages - 2; i < displayViewPagerFragments.length - 2; i++) {
						if (i != position) {
							((DailyContentFragment) displayViewPagerFragments[i]).pauseVideo();
							((DailyContentFragment) displayViewPagerFragments[i]).pauseArticle();
							((DailyContentFragment) displayViewPagerFragments[i]).getMyOrientationEventListener()
									.disable();
						}
					}

					if (position >= extraPages - 2 && position < displayViewPagerFragments.length - 2) {
						((DailyContentFragment) displayViewPagerFragments[position])
								.updateTopBarAndOrientationPreference();
						((DailyContentFragment) displayViewPagerFragments[position]).resumeVideo();
						((DailyContentFragment) displayViewPagerFragments[position]).resumeArticle();
						((DailyContentFragment) displayViewPagerFragments[position]).getMyOrientationEventListener()
								.enable();

						// Selecting a content page counts that item as read and may complete the
						// edition.
						updateTheDailyProgress(position);
						shouldSetCheckMark();

						if (getActivity() != null && getActivity().getApplication() != null) {
							AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticScreenName(
									"Cover: " + theDailyDTO.results.get(position - (extraPages - 2)).title);
						}
					} else if (position == displayViewPager.getChildCount() - 2) {

						for (int i = extraPages - 2; i < displayViewPagerFragments.length - 2; i++) {
							// Reaching the ending page marks every item as read, even items that
							// were skipped.
							updateTheDailyProgress(i);
						}

						shouldSetCheckMark();

						if (getActivity() != null) {
							if (getActivity().getApplication() != null) {
								AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticScreenName(
										"The Daily Complete");
							}
							((GenericActivity) getActivity()).getTopBarHolder().setVisibility(View.VISIBLE);
						}
					} else if (position == extraPages - 3) {
						if (getActivity() != null) {
							getActivity()
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							((GenericActivity) getActivity()).getTopBarHolder().setVisibility(View.VISIBLE);

							((DailyLandingPageFragment) displayViewPagerFragments[position]).updateContentView();
						}
					} else if (position == displayViewPager.getChildCount() - 1) {
						// Selecting the last page leaves The Daily. The menu indicator is set to
						// all content, and MainActivity is brought up with CLEAR_TOP and a fade.
						MenuManager.getInstance(getActivity())
								.setMenuIndicator(R.id.allButtonIndicator);
						Intent intent = new Intent();
						intent.setClass(getActivity(), MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						getActivity().finish();
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.fade_out_long, R.anim.fade_in_long);
					} else {
						((GenericActivity) getActivity()).getTopBarHolder().setVisibility(View.GONE);
					}

					shouldShowCheckMark();
					// Content screens built in the pages install their own back listener, so the
					// pager takes it back on every page change.
					updateOnBackPressed();
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			((GenericActivity) getActivity()).loadingScreenHide();

			if (getActivity() != null) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// A new pager opens on page 0, which is the ad page when there is one (no top bar)
				// and otherwise the landing page (with the top bar).
				if (theDailyDTO.hasAd) {
					((GenericActivity) getActivity()).getTopBarHolder().setVisibility(View.GONE);
				} else {
					((GenericActivity) getActivity()).getTopBarHolder().setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void makeApiCallTheDailyFailed(VolleyError error) {
		if (getActivity() != null) {
			((GenericActivity) getActivity()).loadingScreenHide();
		}
	}

	/**
	 * Marks the item shown at pager index position as read, saves the array, and reports the read
	 * count to the activity. The stored array must already hold at least theDailyDTOSize entries.
	 */
	public void updateTheDailyProgress(int position) {
		if (getActivity() != null && getActivity().getApplication() != null) {
			Gson gson = new Gson();
			boolean[] contentViewedArray;

			contentViewedArray = gson.fromJson(
					prefs.getString("SHARE_PREFERENCE_THE_DAILY_COUNTER_ARRAY", ""), boolean[].class);
			// Converts the pager index to an item index, for example page 1 without an ad becomes
			// item 0.
			contentViewedArray[position - (extraPages - 2)] = true;

			editor.putString("SHARE_PREFERENCE_THE_DAILY_COUNTER_ARRAY", gson.toJson(contentViewedArray));
			editor.commit();

			int progress = 0;
			for (int i = 0; i < theDailyDTOSize; i++) {
				if (contentViewedArray[i]) {
					progress++;
				}
			}

			((GenericActivity) getActivity()).setTheDailyProgress(progress, theDailyDTOSize);
		}
	}

	/**
	 * The stored array is one entry longer than the result list only after shouldSetCheckMark has
	 * recorded completion. For example, 5 items give 6 entries, and that is the trigger for the
	 * check mark.
	 */
	public void shouldShowCheckMark() {
		if (getActivity() != null && getActivity().getApplication() != null) {
			Gson gson = new Gson();
			boolean[] contentViewedArray;

			contentViewedArray = gson.fromJson(
					prefs.getString("SHARE_PREFERENCE_THE_DAILY_COUNTER_ARRAY", ""), boolean[].class);

			if (contentViewedArray.length > theDailyDTO.results.size()) {
				((GenericActivity) getActivity()).showTheDailyProgressCheckMark();
			}
		}
	}

	/**
	 * When every item is read, the progress array is rewritten with one extra true entry, which
	 * shouldShowCheckMark uses as the completion marker.
	 */
	public void shouldSetCheckMark() {
		int progress = 0;
		// Falls back to an all-false array when nothing is stored yet, so the count below starts
		// at 0.
		boolean[] contentViewedArray = new boolean[theDailyDTOSize];

		for (int i = 0; i < contentViewedArray.length; i++) {
			contentViewedArray[i] = false;
		}

		if (!prefs.getString("SHARE_PREFERENCE_THE_DAILY_COUNTER_ARRAY", "").equalsIgnoreCase("")) {
			Gson gson = new Gson();
			contentViewedArray = gson.fromJson(
					prefs.getString("SHARE_PREFERENCE_THE_DAILY_COUNTER_ARRAY", ""), boolean[].class);
		}

		for (int i = 0; i < theDailyDTOSize; i++) {
			if (contentViewedArray[i]) {
				progress++;
			}
		}

		// For example, with 5 items and all 5 read, a 6-entry all-true array is stored.
		if (progress == theDailyDTOSize) {
			boolean[] theDailyProgress = new boolean[theDailyDTOSize + 1];
			for (int i = 0; i < theDailyDTOSize + 1; i++) {
				theDailyProgress[i] = true;
			}

			Gson gson = new Gson();

			editor.putString("SHARE_PREFERENCE_THE_DAILY_COUNTER_ARRAY", gson.toJson(theDailyProgress));
			editor.commit();
		}
	}

	public void updateOnBackPressed() {
		if (getActivity() != null) {
			((GenericActivity) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {

				@Override
				public void onBackPressed() {
					// This is true only for content pages. A content page steps back within its
					// own screens first, and returns to the landing page once it is on its first
					// screen.
					if (displayViewPager.getCurrentItem() > extraPages - 3
							&& displayViewPager.getCurrentItem() < displayViewPager.getChildCount() - 2) {
						if (((DailyContentFragment) displayViewPagerFragments[displayViewPager.getCurrentItem()])
								.getCurrenItem() == 0) {
							displayViewPager.setCurrentItem(extraPages - 3, true);
						} else {
							((DailyContentFragment) displayViewPagerFragments[displayViewPager.getCurrentItem()])
									.backPressedLogic();
						}
					} else if (displayViewPager.getCurrentItem() == displayViewPager.getChildCount() - 2) {
						// Back on the ending page returns to the table of contents rather than
						// going back one page.
						displayViewPager.setCurrentItem(extraPages - 3, true);
					} else {
						if (getActivity() != null) {
							((GenericActivity) getActivity()).onBackPressedLogic();
							getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						}
					}
				}
			});
		}
	}
}

/*
 * Plays a list of videos in a three-page pager. The middle page holds the player, and the two side
 * pages preview the nearest playable entries before and after it. Swiping to a side page plays
 * that entry and then snaps back to the middle page without animation. The four-argument playVideo
 * must be called after onCreateView, because it needs displayViewPager. The play, preview and
 * up-next methods share the index in position, and each one fetches the list again from
 * ContentManager, or from SeriesManager content for series. Entries whose ooyalaVideoId is null
 * are skipped.
 */
package com.talrimex.playboynow.content.video;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.generic.ViewPagerFragmentAdapter;
import com.talrimex.playboynow.manager.AnalyticsManager;
import com.talrimex.playboynow.manager.ContentManager;
import com.talrimex.playboynow.manager.SeriesManager;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.view.CustomViewPager;

import java.util.LinkedList;

public class ContentVideoViewPagerFragment extends Fragment {

	private View contentView;
	
	private CustomViewPager displayViewPager;
	private ViewPagerFragmentAdapter pagerAdapter;
	private ContentVideoViewPagerItemFragment [] pagerAdapterItems;
	
	/**
	 * Index of the current entry in the list for sortCategory and sortTab; playNextVideo and
	 * playPreviousVideo move it.
	 */
	private int position;
	private int sortCategory;
	private int sortTab;
	private ResultsDTO result;
	
	/**
	 * Set when a finished video makes the pager advance by itself, so the one-argument playVideo
	 * sends a single "Content Auto Start" event and then clears it.
	 */
	private boolean isAutoStart;
	/**
	 * True after a swipe has played a new entry, so the next idle state snaps back to page 1.
	 * While it is false, the start of a drag refreshes the side previews.
	 */
	private boolean shouldUpdateMiddleFragment;
	
	private FragmentListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.content_video_view_pager_fragment, container, false);
		}
		
		displayViewPager = (CustomViewPager)contentView.findViewById(R.id.displayViewPager);
		
		// Reset so that a new view starts without an auto-start event pending.
		isAutoStart = false;
		
		// Tells the owner the pager view now exists; playback can only start after this, because
		// the four-argument playVideo calls displayViewPager.
		if (listener != null)
			listener.onCreateView();
		
		return contentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// When attached, puts the activity back to portrait, unlocks the right menu and shows the
		// system UI again.
		if (getActivity() != null) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			((GenericActivity)getActivity()).unlockRightMenu();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	            View decorView = getActivity().getWindow().getDecorView();
	    		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			} else {
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		
		// Reports the index of the last entry played.
		if (listener != null)
			listener.onDestroy(position);
	}
	
	/**
	 * this is for showing the next video when the previous has been played already
	 */
	public void playVideo(ResultsDTO result) {
		// Always plays in the middle page, using the position field that callers update first. It
		// relies on pagerAdapterItems, which the four-argument playVideo creates.
		pagerAdapterItems[1].playVideo(position, result, sortCategory);
		
		if (isAutoStart) {
			isAutoStart = false;
			if (getActivity() != null) {
				AnalyticsManager.getInstance(getActivity()).sendGoogleAnalyticCategoryActionLabel("Videos", "Content Auto Start", result.title);
			}
		}
	}
	
	public void playVideo(final int position, final ResultsDTO result, final int sortCategory, int sortTab) {
		this.position = position;
		this.sortCategory = sortCategory;
		this.sortTab = sortTab;
		this.result = result;
		
		// Page 0 previews the previous entry, page 1 plays, and page 2 previews the next entry.
		// Each call builds fresh fragments and a new adapter.
		pagerAdapterItems = new ContentVideoViewPagerItemFragment[3];
		pagerAdapterItems[0] = new ContentVideoViewPagerItemFragment();
		pagerAdapterItems[1] = new ContentVideoViewPagerItemFragment();
		pagerAdapterItems[2] = new ContentVideoViewPagerItemFragment();
		pagerAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(),pagerAdapterItems);
		displayViewPager.setAdapter(pagerAdapter);
		
		// Starting on the middle page lets the user swipe in either direction.
		displayViewPager.setCurrentItem(1);
		
		Log.d("videoPager", "sortCategory = " + sortCategory);
		// These categories have no list to step through, so swiping is turned off for them.
		if (sortCategory == Sort.SORT_SINGLE_ITEM_FROM_DEEP_LINK 
				|| sortCategory == Sort.SORT_CATEGORY_SEARCH
				|| sortCategory == Sort.SORT_NONE) {
			displayViewPager.setPagingEnabled(false);
		}
		
		// The middle page starts playback from its own onCreateView, because its player container
		// only exists once that view is built.
		pagerAdapterItems[1].setFragmentListener(new ContentVideoViewPagerItemFragment.FragmentListener() {
			
			@Override
			public void onCreateView() {
				pagerAdapterItems[1].playVideo(position, result, sortCategory);
			}
			
			@Override
			public void onDestroy(int position) {
			}

			@Override
			public void onAdStart() {
				// Paging is locked while an ad plays. After the ad it is unlocked again only for
				// categories that allow paging.
				displayViewPager.setPagingEnabled(false);
			}

			@Override
			public void onAdFinished() {
				if (sortCategory != Sort.SORT_SINGLE_ITEM_FROM_DEEP_LINK 
						&& sortCategory != Sort.SORT_CATEGORY_SEARCH
						&& sortCategory != Sort.SORT_NONE) {
					displayViewPager.setPagingEnabled(true);
				}
			}

			@Override
			public void onVideoComplete(int position, ResultsDTO result,
					int sortCategory) {
				// For every category except a deep-linked single item, this animates to page 2,
				// which fires onPageSelected and then playNextVideo. A single item leaves the
				// screen with a back press instead.
				if (sortCategory != Sort.SORT_SINGLE_ITEM_FROM_DEEP_LINK) {
					isAutoStart = true;
					displayViewPager.setCurrentItem(2, true);
				} else {
					if (getActivity() != null) {
						getActivity().onBackPressed();
					}
				}
			}

			@Override
			public void doneButtonPressed() {
				if (listener != null) {
					listener.doneButtonPressed();
				}
			}

			@Override
			public void showingUpNext() {
				// The up-next overlay is shown only when a later playable entry exists.
				ResultsDTO nextVideo = getNextVideoPreview();
				if (nextVideo != null)
					pagerAdapterItems[1].setShowUpNext(nextVideo);
			}
			
			
		});

		shouldUpdateMiddleFragment = true;
		displayViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Page 1 is ignored, so the silent snap back to the middle page does not play
				// anything again.
				if (position == 0) {
					playPreviousVideo();
				} else if (position == 2) {
					playNextVideo();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// Example at position 4: a swipe to page 2 plays the next playable entry, say
				// index 5, and sets the flag. The idle state then jumps back to page 1 and clears
				// the flag. The next drag refreshes the previews to indexes 4 and 6.
				if (state == ViewPager.SCROLL_STATE_IDLE & shouldUpdateMiddleFragment) {
					shouldUpdateMiddleFragment = false;
					displayViewPager.setCurrentItem(1,false);
				} else if (state == ViewPager.SCROLL_STATE_DRAGGING & !shouldUpdateMiddleFragment) {
					updateLeftAndRightFragments();
				}
			} 
			
		});
	}
	
	/**
	 * Refreshes both side pages from the current position.
	 */
	public void updateLeftAndRightFragments() {
		setNextPreview();
		setPreviousPreview();
	}
	
	/**
	 * Scans forward from position + 1 for the first entry with a video id and plays it. If there
	 * is none, or the category has no list, it leaves the screen through onBackPressed.
	 */
	public void playNextVideo() {
		boolean hasMoreVideo = false;
		if (getActivity() != null) {
			if (sortCategory != Sort.SORT_NONE && sortCategory != Sort.SORT_SINGLE_ITEM_FROM_DEEP_LINK) {
				LinkedList<ResultsDTO> results;
				if (sortCategory == Sort.SORT_CATEGORY_SERIES) {
					results = ContentManager.getInstance(getActivity()).getResults(SeriesManager.getInstance(getActivity()).getSeriesContent());
				} else {
					results = ContentManager.getInstance(getActivity()).getResults(sortCategory,sortTab);
				}
				int size = results.size();
				// At the last index the scan is skipped, so hasMoreVideo stays false and the
				// screen closes.
				if (position != size-1) {
					for (int i = position + 1; i < size; i++) {
						if (results.get(i).ooyalaVideoId != null) {
							result = results.get(i);
							position = i;
							playVideo(result);
							hasMoreVideo = true;
							break;
						}
					}
				}
				
				if (!hasMoreVideo) {
					getActivity().onBackPressed();
				}
			} else {
				getActivity().onBackPressed();
			}
			shouldUpdateMiddleFragment = true;
		}
	}
	
	/**
	 * Scans backward for the nearest playable entry. If none is found, nothing plays and the
	 * screen stays open.
	 */
	public void playPreviousVideo() {
		if (getActivity() != null) {
			LinkedList<ResultsDTO> results;
			if (sortCategory == Sort.SORT_CATEGORY_SERIES) {
				results = ContentManager.getInstance(getActivity()).getResults(SeriesManager.getInstance(getActivity()).getSeriesContent());
			} else {
				results = ContentManager.getInstance(getActivity()).getResults(sortCategory,sortTab);
			}
			// At position 0 the loop does not run.
			for (int i = position-1; i >= 0; i--) {
				if (results.get(i).ooyalaVideoId != null) {
					result = results.get(i);
					position = i;
					playVideo(result);
					break;
				}
			}
			
		}

		shouldUpdateMiddleFragment = true;
	}
	
	/**
	 * Example: for results [A(id), B(null), C(id)] at position 0, B is skipped and page 2 shows
	 * C's title and image.
	 */
	public void setNextPreview() {
		boolean hasMoreVideo = false;
		if (getActivity() != null) {
			LinkedList<ResultsDTO> results;
			if (sortCategory == Sort.SORT_CATEGORY_SERIES) {
				results = ContentManager.getInstance(getActivity()).getResults(SeriesManager.getInstance(getActivity()).getSeriesContent());
			} else {
				results = ContentManager.getInstance(getActivity()).getResults(sortCategory,sortTab);
			}
			int size = results.size();
			if (position != size-1) {
				for (int i = position + 1; i < size; i++) {
					if (results.get(i).ooyalaVideoId != null) {
						pagerAdapterItems[2].updatePreview(results.get(i).title, results.get(i).imageURL);
						hasMoreVideo = true;
						break;
					}
				}
			}
		}
		
		// Blanks page 2 when there is no next entry or no activity.
		if (!hasMoreVideo)
			pagerAdapterItems[2].updatePreview("", "");
		
	}
	
	/**
	 * Uses the same forward scan as playNextVideo but returns the entry instead of playing it. It
	 * returns null for single-item and no-sort categories, at the end of the list, or when every
	 * later entry lacks a video id.
	 */
	public ResultsDTO getNextVideoPreview() {
		ResultsDTO nextResult = null;
		if (getActivity() != null && sortCategory != Sort.SORT_SINGLE_ITEM_FROM_DEEP_LINK && sortCategory != Sort.SORT_NONE) {
			LinkedList<ResultsDTO> results;
			if (sortCategory == Sort.SORT_CATEGORY_SERIES) {
				results = ContentManager.getInstance(getActivity()).getResults(SeriesManager.getInstance(getActivity()).getSeriesContent());
			} else {
				results = ContentManager.getInstance(getActivity()).getResults(sortCategory,sortTab);
			}
			int size = results.size();
			Log.d("VIDEO UP NEXT","results = " + results.size());
			if (position != size-1) {
				for (int i = position + 1; i < size; i++) {
					nextResult = results.get(i);
					Log.d("VIDEO UP NEXT","nextResult i = " + i + " | " + nextResult.ooyalaVideoId);
					if (nextResult.ooyalaVideoId != null) {
						return nextResult;
					}
				}
			}
		} 
		return null;
	}
	
	/**
	 * Mirror of setNextPreview for page 0, scanning backward from position - 1.
	 */
	public void setPreviousPreview() {
		boolean hasMoreVideo = false;
		if (getActivity() != null) {
			LinkedList<ResultsDTO> results;
			if (sortCategory == Sort.SORT_CATEGORY_SERIES) {
				results = ContentManager.getInstance(getActivity()).getResults(SeriesManager.getInstance(getActivity()).getSeriesContent());
			} else {
				results = ContentManager.getInstance(getActivity()).getResults(sortCategory,sortTab);
			}
			for (int i = position-1; i >= 0; i--) {
				if (results.get(i).ooyalaVideoId != null) {
					hasMoreVideo =true;
					pagerAdapterItems[0].updatePreview(results.get(i).title, results.get(i).imageURL);
					break;
				}
			}
		}
		if (!hasMoreVideo)
			pagerAdapterItems[0].updatePreview("", "");
	}
	
	/**
	 * Callbacks to the owner of the pager.
	 */
	public interface FragmentListener {
		void onCreateView();
		void onDestroy(int position);
		void doneButtonPressed();
	}
	
	public void setFragmentListener(FragmentListener listener) {
		this.listener = listener;
	}
}

/*
 * Shows one gallery as a scrolling list with a title, and slides that list out and back in from
 * the opposite edge. onCreateView inflates the layout, finds the list and title, tells the
 * FragmentListener, and prepares four slide-out animations whose end starts the matching slide-in.
 * initFragmnet must come after onCreateView, since it fills the title, adds an empty header row
 * and attaches a ContentGalleryGridViewFragmentAdapter. scrollToSelection needs the result and
 * adapter that initFragmnet sets, and taps on grid cells come back from the adapter as image
 * indexes for the listener's onItemClick.
 */
package com.talrimex.playboynow.content.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.manager.ConfigManager;

public class ContentGalleryGridViewFragment extends Fragment {

	private View contentView;
	private LayoutInflater inflater;
	private ListView listView;
	private ResultsDTO result;
	private View header;
	private View footer;
	private TextView title;
	private Button headerButton;
	private Button footerButton;
	/**
	 * Built in onCreateView, so the startSlideOut methods must not run before it.
	 */
	private Animation gridViewSlideOutTop;
	private Animation gridViewSlideOutBottom;
	private Animation gridViewSlideOutLeft;
	private Animation gridViewSlideOutRight;
	
	private ContentGalleryGridViewFragmentAdapter adapter;
	private FragmentListener listener;

	/**
	 * Callbacks to the host; onItemClick gets an index into result.images, not a list position.
	 */
	public interface FragmentListener {
		public void onCreateView();
		public void previousGallery();
		public void nextGallery();
		public void onItemClick(int position);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		if (contentView == null)
			contentView = inflater.inflate( R.layout.content_gallery_grid_view_fragment, container, false);
		
		listView = (ListView) contentView.findViewById(R.id.listView);
		title = (TextView) contentView.findViewById(R.id.title);
		
		// The list and title are already found, so a call to initFragmnet from this callback can
		// use them.
		if (listener != null)
			listener.onCreateView();
		
		if (getActivity() != null)
			gridViewSlideOutTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
		
		// Each slide-out is chained to a slide-in from the opposite edge: out top then in bottom,
		// out bottom then in top, out left then in right, out right then in left.
		gridViewSlideOutTop.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation can end after the fragment has left its activity, and
				// loadAnimation needs that activity as its context.
				if (getActivity() != null)
					listView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom));
			}
		});
		
		if (getActivity() != null)
			gridViewSlideOutBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
		
		gridViewSlideOutBottom.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (getActivity() != null)
					listView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top));
			}
		});
		
		if (getActivity() != null)
			gridViewSlideOutLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
		
		gridViewSlideOutLeft.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (getActivity() != null)
					listView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right));
			}
		});

		if (getActivity() != null)
			gridViewSlideOutRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
		
		gridViewSlideOutRight.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (getActivity() != null)
					listView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left));
			}
		});

		return contentView;
	}
	
	public void startSlideOutTopAnimation() {
        listView.startAnimation(gridViewSlideOutTop);
    }
    
    public void startSlideOutBottomAnimation() {
    		listView.startAnimation(gridViewSlideOutBottom);
    }
    
    public void startSlideOutLeftAnimation() {
    		listView.startAnimation(gridViewSlideOutLeft);
    }
    
    public void startSlideOutRightAnimation() {
    		listView.startAnimation(gridViewSlideOutRight);
    }
	
	/**
	 * Fills the title in upper case, adds an empty header row and builds the adapter with the URL
	 * of the image at result.imageIndex as the highlight and the ad slot from ConfigManager. Each
	 * call adds another header row, and scrollToSelection counts every header.
	 */
	public void initFragmnet(ResultsDTO result) {
		this.result = result;
		title.setText(result.title.toUpperCase());
		
		if (getActivity() != null) {
			listView.addHeaderView((ViewGroup)inflater.inflate(R.layout.content_gallery_grid_view_fragment_empty_header, listView, false));
			adapter = new ContentGalleryGridViewFragmentAdapter(getActivity(), result, result.images[result.imageIndex].url, ConfigManager.getInstance(getActivity()).getConfigDTO().adSlot);
			listView.setAdapter(adapter);
		}
		
		adapter.setAdapterListener(new ContentGalleryGridViewFragmentAdapter.AdapterListener() {
			@Override
			public void onClick(int position) {
				if (listener != null)
					listener.onItemClick(position);
			}
		});
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Finds the row of image index by replaying the adapter's placement, then scrolls there. For
	 * [photo, ad, photo, photo] and index 3: the first photo half-fills row 0, the ad waits below
	 * it, the third entry completes row 0 and increment jumps by 2, so the list selects row 2 plus
	 * one header, position 3.
	 */
	public void scrollToSelection(int index) {
		// Rows hold two images each, ads take a whole row
		int increment = 0;
		int adsBelow = 0;
		boolean flag = false;
		for (int i = 0; i < result.images.length; i++) {
			if (index == i)
				break;
			if (result.images[i].isAd) {
				// An ad reached with no half row takes the next row now; during a half row it
				// waits below that row.
				if (flag) adsBelow++; else increment++;
			} else if (!flag) {
				flag = true;
			} else {
				flag = false;
				increment += 1 + adsBelow;
				adsBelow = 0;
			}
		}
		// The empty header added in initFragmnet comes before the rows in the list's positions.
		listView.setSelection(increment + listView.getHeaderViewsCount());
		// The highlight follows result.imageIndex, which need not equal the index argument.
		adapter.updateHighlightedItem(result.images[result.imageIndex].url);
	}
	
	/**
	 * Must be set before onCreateView for the host to receive its onCreateView call.
	 */
	public void setFragmentListener(FragmentListener listener) {
		this.listener = listener;
	}

}

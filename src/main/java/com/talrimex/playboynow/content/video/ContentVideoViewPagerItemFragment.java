/*
 * A single pager page that either hosts a ContentVideoFragment player inside frameHolder or shows
 * a title and a network image as a preview. playVideo replaces any existing player with a new one.
 * Once the player's view exists, it loads the entry, allows landscape and hides the top bar.
 * Player events are forwarded to this page's listener. It also installs a back handler on the
 * activity, and updatePreview needs the views from onCreateView.
 */
package com.talrimex.playboynow.content.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.generic.GenericActivity;
import com.talrimex.playboynow.manager.Sort;
import com.talrimex.playboynow.network.VolleySingleton;
import com.talrimex.playboynow.util.OnBackPressedListener;

public class ContentVideoViewPagerItemFragment extends Fragment {

	private View contentView;
	private ContentVideoFragment videoPlayerFragment;
	
	private TextView title;
	private NetworkImageView previewImage;
	private FrameLayout frameHolder;
	
	/**
	 * Set only if the fragment is attached when its view is created. When it is null,
	 * updatePreview changes only the text.
	 */
	private ImageLoader imageLoader;
	
	FragmentListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.content_video_view_pager_item_fragment, container, false);
		}
		
		title = (TextView) contentView.findViewById(R.id.title);
		previewImage = (NetworkImageView)contentView.findViewById(R.id.previewImage);
		frameHolder = (FrameLayout)contentView.findViewById(R.id.frameHolder);
	    if (getActivity() != null) {
	    	imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
		}
	    
	    // Lets the owner know the container exists; the pager starts playback from here.
	    if (listener != null)
	    	listener.onCreateView();
	    
		return contentView;
	}

	/**
	 * Plays the video in the current position with the given result and sort category
	 */
	public void playVideo(final int position, final ResultsDTO result, final int sortCategory) {
		// Removes the old player before adding a new one. commitAllowingStateLoss does not throw
		// if the activity state has already been saved.
		if (videoPlayerFragment != null) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.remove(videoPlayerFragment);
			if (transaction != null) transaction.commitAllowingStateLoss();
		}
		
		videoPlayerFragment = new ContentVideoFragment();
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		
		// Before onCreateView, frameHolder is null, so the transaction is not committed and the
		// new player is not attached.
		if (frameHolder != null) {
			transaction.replace(frameHolder.getId(), videoPlayerFragment);
			if (transaction != null) transaction.commitAllowingStateLoss();
		}
		
		videoPlayerFragment.setFragmentListener(new ContentVideoFragment.FragmentListener() {
			
			@Override
			public void onCreateView() {
				// Loading waits for the player's own view to exist, and it always passes
				// Sort.SORT_TAB_NONE as the tab.
				videoPlayerFragment.initContent(result, position, sortCategory,Sort.SORT_TAB_NONE);		
				videoPlayerFragment.setOrientationLandscapeEnable();
				if (getActivity() != null) {
					((GenericActivity)getActivity()).getTopBarHolder().setVisibility(View.GONE);
					((GenericActivity)getActivity()).unlockRightMenu();
				}
			}
			
			@Override
			public void orientation(boolean isPortrait) {
				
			}
			
			// Each callback from here on forwards the player event to this page's listener when
			// one is set.
			@Override
			public void onDestroy(int position) {
				if (listener != null)
					listener.onDestroy(position);
			}

			@Override
			public void onAdStart() {
				if (listener != null)
					listener.onAdStart();
			}

			@Override
			public void onAdFinished() {
				if (listener != null)
					listener.onAdFinished();
			}

			@Override
			public void onVideoComplete(int position, ResultsDTO result,
					int sortCategory) {
				if (listener != null)
					listener.onVideoComplete(position, result, sortCategory);
			}

			@Override
			public void doneButtonPressed() {
				if (listener != null)
					listener.doneButtonPressed();
			}

			@Override
			public void showingUpNext() {
				if (listener != null)
					listener.showingUpNext();
			}
		});
		
		// The first back press closes the player's bottom menu if it is showing. Otherwise the
		// handler removes itself and runs the activity's normal back logic.
		if (getActivity() != null) {
			((GenericActivity)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {

				@Override
				public void onBackPressed() {
					if (videoPlayerFragment.isBottomMenuShowing()) {
						videoPlayerFragment.closeBottomMenu();
					} else {
						if (getActivity() != null) {
							((GenericActivity)getActivity()).setOnBackPressedListener(null);
							((GenericActivity)getActivity()).onBackPressedLogic();
						}
					}
				}
				
			});
		}
		
	}
	
	/**
	 * Sets the preview title, and sets the image only when imageLoader is available.
	 */
	public void updatePreview(String title, String imageURL) {
		this.title.setText(title);
		if (imageLoader != null) {
			previewImage.setImageUrl(imageURL, imageLoader);
		}
	}
	
	public void setShowUpNext(ResultsDTO nextResult) {
		
		// Needs a player created by an earlier playVideo call.
		videoPlayerFragment.setShowUpNext(nextResult);
	}
	
	public interface FragmentListener {
		void onCreateView();
		void onDestroy(int position);
		void onAdStart();
		void onAdFinished();
		void onVideoComplete(int position, ResultsDTO result,
				int sortCategory);
		void doneButtonPressed();
		void showingUpNext();
	}
	
	public void setFragmentListener(FragmentListener listener) {
		this.listener = listener;
	}
}

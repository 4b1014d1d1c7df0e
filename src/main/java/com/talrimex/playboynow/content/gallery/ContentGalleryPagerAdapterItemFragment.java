/*
 * Shows one page of a gallery pager: a zoomable still image, an animated GIF drawn by Fresco, or
 * an ad. onCreateView finds the views, routes taps on either image to the listener's imageClick
 * and, when the config is loaded, builds a medium rectangle ad view for the configured slot.
 * updateFragment picks the display by URL, while showAd hides everything and requests an ad that
 * appears only if it loads for a negative imageIndex. currentURL records what the page shows,
 * empty for nothing and "ad" for an ad, and lets late image answers for another URL be dropped.
 */
package com.talrimex.playboynow.content.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.manager.ConfigManager;
import com.talrimex.playboynow.network.VolleySingleton;
import com.talrimex.playboynow.view.TouchImageView;

public class ContentGalleryPagerAdapterItemFragment extends Fragment {

	private View contentView;
	private SimpleDraweeView displayGif;
	private TouchImageView displayImageZoom;
	private ImageLoader imageLoader;
	private PublisherAdView adView;
	private FrameLayout adFrameLayout;
	private LinearLayout adContainer;
	
	private String currentURL;
	private int imageIndex;

	private AdapterListener listener;
	
	public interface AdapterListener {
		public void onCreateView();
		public void imageClick();
		public void onZoom(boolean status);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null)
			contentView = inflater.inflate( R.layout.content_gallery_pager_adapter_item_fragment, container, false);

		displayImageZoom = (TouchImageView) contentView.findViewById(R.id.displayImageZoom);
		displayGif = (SimpleDraweeView) contentView.findViewById(R.id.displayGif);
		adContainer = (LinearLayout) contentView.findViewById(R.id.adContainer);
		adFrameLayout = (FrameLayout) contentView.findViewById(R.id.adFrameLayout);
		
		displayImageZoom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (listener != null)
					listener.imageClick();
			}
		});

		displayGif.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.imageClick();
			}
		});

		// Cleared on each view creation, so an answer still pending for an earlier URL no longer
		// matches and is dropped.
		this.currentURL = "";
		this.imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();

		// The ad view is made only when the activity and its config are there; the ad slot comes
		// from that config.
		if (getActivity() != null && getActivity().getApplication() != null && ConfigManager.getInstance(getActivity()).getConfigDTO() != null){

			adView = new PublisherAdView(getActivity());
			adView.setAdUnitId(ConfigManager.getInstance(getActivity()).getConfigDTO().adSlot);
			adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);

			adFrameLayout.addView(adView);

			adView.setAdListener(new AdListener() {
				@Override public void onAdClosed() {
					super.onAdClosed();
				}

				@Override public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// A negative index means this page shows an ad
					if (imageIndex < 0){
						// Only a load shows the container; showAd hides it first, so a page whose
						// ad fails to load stays blank.
						adContainer.setVisibility(View.VISIBLE);
						displayImageZoom.setVisibility(View.GONE);
						displayGif.setVisibility(View.GONE);
					}
				}
			});
		}

		// Views and the ad view are set up before the host is told, so updateFragment or showAd
		// called from here find them.
		if (listener != null)
			listener.onCreateView();
		return contentView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each view builds its own ad view, so the ad goes with the view.
		if (adView != null)
			adView.destroy();
	}

	public void setAdapterListener(AdapterListener listener) {
		this.listener = listener;
	}

	/**
	 * Stores the URL and index, then shows a placeholder for an empty URL, Fresco for a GIF, or
	 * the zoomable view loaded through Volley for anything else.
	 */
	public void updateFragment(final String url, int index) {
		Log.d("GALLERY_CONTENT", "updateFragment " + index + " - " + url);
		this.currentURL = url;
		this.imageIndex = index;
		// Before the view exists only the URL and index are stored and nothing is drawn.
		if (displayImageZoom != null) {
            // Zoom goes back to 1 so a page given a new image does not keep the old zoom.
            displayImageZoom.setZoom(1f);
            displayImageZoom.setVisibility(View.VISIBLE);
			adContainer.setVisibility(View.GONE);
			if (url.equalsIgnoreCase("")) {
				displayGif.setVisibility(View.GONE);
				displayImageZoom.setImageResource(R.drawable.place_holder_loading_screen_gray);
			} else if (url.substring(url.length() - 4, url.length()).toLowerCase().contains(".gif")) {
				displayGif.setVisibility(View.VISIBLE);
				displayImageZoom.setVisibility(View.GONE);
				displayGif.setController(Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url)).setAutoPlayAnimations(true).build());
			} else {
				displayGif.setVisibility(View.GONE);
				displayImageZoom.setVisibility(View.VISIBLE);
				// Volley may call onResponse first with a null bitmap when the image is not
				// cached, then again with the loaded one. A late answer for a URL this page no
				// longer shows is dropped.
				imageLoader.get(url, new ImageLoader.ImageListener() {
					
					@Override
					public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
						if (url.equals(currentURL))
							displayImageZoom.setImageBitmap(arg0.getBitmap());
					}
					
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (url.equals(currentURL))
							displayImageZoom.setImageResource(R.drawable.place_holder_loading_screen_gray);
					}
				});
			}
		}
	}
	
	/**
	 * Setting currentURL to "ad" makes any image answer still pending from updateFragment be
	 * dropped. All views are hidden and an ad is requested with the gallery's custom params as
	 * targeting; onAdLoaded shows the container only if index is negative.
	 */
	public void showAd(ResultsDTO.AdCustomParam[] adCustomParam, int index) {
		this.imageIndex = index;
		this.currentURL = "ad";
		displayImageZoom.setVisibility(View.GONE);
		displayGif.setVisibility(View.GONE);
		adContainer.setVisibility(View.GONE);
		PublisherAdRequest.Builder res = new PublisherAdRequest.Builder();
		for (int i = 0; i < adCustomParam.length; i++)
			res.addCustomTargeting(adCustomParam[i].key, adCustomParam[i].value);
		adView.loadAd(res.build());
	}
	
	/**
	 * Puts the placeholder back and clears currentURL, which also drops any pending image answer;
	 * the GIF view's visibility and imageIndex stay as they were.
	 */
	public void resetFragment() {
		displayImageZoom.setImageDrawable(getResources().getDrawable(R.drawable.place_holder_loading_screen_gray));
		this.currentURL = "";
		adContainer.setVisibility(View.GONE);
	}
	
	public String getCurrentURL() {
		return currentURL;
	}
}

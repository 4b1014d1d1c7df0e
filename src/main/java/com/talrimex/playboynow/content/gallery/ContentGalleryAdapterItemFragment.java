/*
 * Shows one page of a swipeable gallery. The page holds a zoomable still image, an animated GIF or
 * a medium-rectangle ad, and it switches between them by changing which views are visible. The
 * owner attaches an AdapterListener and waits for its onCreateView callback. It then calls
 * updateFragment for an image URL or showAd for an ad, and resetFragment returns the page to the
 * grey placeholder. currentURL records what the page shows now: an empty string for nothing, the
 * marker "ad" for an ad, otherwise the image URL. The image callbacks use it to drop late answers,
 * and imageIndex decides whether a loaded ad is made visible.
 */
package com.talrimex.playboynow.content.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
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

public class ContentGalleryAdapterItemFragment extends Fragment {
    private View contentView;

    private TouchImageView displayImageZoom;
    private SimpleDraweeView displayGif;
    private PublisherAdView adView;
    private LinearLayout adContainer;
    private FrameLayout adFrameLayout;
    /**
     * Index set by the last updateFragment or showAd call; onAdLoaded reveals the ad container
     * only while it is negative.
     */
    private int imageIndex;
    /**
     * Read by getCurrentURL and compared against by the image callbacks.
     */
    private String currentURL;
    private ImageLoader imageLoader;
    private AdapterListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns null here, so the item layout is inflated.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.content_gallery_adapter_item_fragment, container, false);
        }

        displayImageZoom = (TouchImageView) contentView.findViewById(R.id.displayImageZoom);
        displayGif = (SimpleDraweeView) contentView.findViewById(R.id.displayGif);
        adContainer = (LinearLayout) contentView.findViewById(R.id.adContainer);
        adFrameLayout = (FrameLayout) contentView.findViewById(R.id.adFrameLayout);

        // Taps on either image view go to the listener, whichever kind of image is showing.
        displayImageZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.imageClick();
                }
            }
        });
        displayGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.imageClick();
                }
            }
        });

        currentURL = "";

        // The shared Volley loader, used by updateFragment for images that are not GIFs.
        imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();

        // Without a loaded config there is no ad unit id, so no ad view is created for this view.
        if (getActivity() != null && getActivity().getApplication() != null && ConfigManager.getInstance(getActivity()).getConfigDTO() != null) {
            adView = new PublisherAdView(getActivity());
            adView.setAdUnitId(ConfigManager.getInstance(getActivity()).getConfigDTO().adSlot);
            adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            adFrameLayout.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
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
                    // The ad loads asynchronously, so the index may have changed since showAd. For
                    // example, showAd(params, -1) followed by onAdLoaded shows the container, but
                    // a later updateFragment(url, 3) keeps it hidden.
                    if (imageIndex < 0) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Called last, once every view and the ad view exist, so the owner can call updateFragment
        // or showAd from this callback.
        if (listener != null) {
            listener.onCreateView();
        }

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view builds its own ad view, so the ad goes with the view.
        if (adView != null) {
            adView.destroy();
        }
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        listener = adapterListener;
    }

    /**
     * Until the view exists, only the URL and index are stored; nothing is drawn and no request is
     * made. Zoom is reset to 1 and the ad container is hidden on each call, so a page that last
     * showed a zoomed image or an ad starts plain.
     */
    public void updateFragment(String imageURL, int imageIndex) {
        currentURL = imageURL;
        this.imageIndex = imageIndex;

        if (displayImageZoom != null) {
            displayImageZoom.setZoom(1);
            displayImageZoom.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.GONE);

            // An empty URL shows the grey placeholder. A URL containing "gif" anywhere, such as
            // ".../a.gif" or ".../gif/1.jpg", goes to the animated Fresco view. Anything else
            // loads through Volley into the zoomable view.
            if (imageURL.equalsIgnoreCase("")) {
                displayGif.setVisibility(View.GONE);
                displayImageZoom.setImageResource(R.drawable.place_holder_loading_screen_gray);
            }
            else if (imageURL.contains("gif")) {
                displayGif.setVisibility(View.VISIBLE);
                displayImageZoom.setVisibility(View.GONE);

                // Fresco fetches the file itself and, with auto-play on, starts the animation once
                // it is decoded.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(imageURL))
                        .setAutoPlayAnimations(true)
                        .build();

                displayGif.setController(controller);
            }
            else {
                displayGif.setVisibility(View.GONE);
                displayImageZoom.setVisibility(View.VISIBLE);
                // Volley can call onResponse at once, with a cached bitmap or with a null one
                // while the download is pending, and then again with the result.
                imageLoader.get(imageURL, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                        // A late answer for an image this page no longer shows is dropped.
                        if (imageURL.equals(currentURL)) {
                            displayImageZoom.setImageBitmap(imageContainer.getBitmap());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed load for the URL still shown falls back to the grey
                        // placeholder.
                        if (imageURL.equals(currentURL)) {
                            displayImageZoom.setImageResource(R.drawable.place_holder_loading_screen_gray);
                        }
                    }
                });
            }
        }
    }

    /**
     * Must run after onCreateView, since it touches the views directly. The ad container stays
     * hidden here until onAdLoaded shows it.
     */
    public void showAd(ResultsDTO.AdCustomParam[] adCustomParam, int imageIndex) {
        this.imageIndex = imageIndex;
        // Marks the page as an ad, so late image answers from an earlier updateFragment no longer
        // match and are ignored.
        currentURL = "ad";

        displayImageZoom.setVisibility(View.GONE);
        displayGif.setVisibility(View.GONE);
        adContainer.setVisibility(View.GONE);

        PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();

        // Each custom parameter becomes custom targeting on the ad request. If a key repeats, the
        // last value wins.
        for (int i = 0; i < adCustomParam.length; i++) {
            request.addCustomTargeting(adCustomParam[i].key, adCustomParam[i].value);
        }

        // adView exists only if onCreateView ran with a config available; without it the page
        // shows no ad.
        if (adView != null) {
            adView.loadAd(request.build());
        }
    }

    /**
     * Needs the views and an attached fragment for getResources. Clearing currentURL makes any
     * pending image answer be dropped.
     */
    public void resetFragment() {
        displayImageZoom.setImageDrawable(getResources().getDrawable(R.drawable.place_holder_loading_screen_gray));
        displayImageZoom.setVisibility(View.VISIBLE);
        displayGif.setVisibility(View.GONE);
        currentURL = "";
        adContainer.setVisibility(View.GONE);
    }

    public String getCurrentURL() {
        return currentURL;
    }

    /**
     * Callbacks to the page's owner: onCreateView signals that the views are ready, and imageClick
     * reports a tap on either image view.
     */
    public interface AdapterListener {
        void onCreateView();
        void onZoom(boolean zoom);
        void imageClick();
    }
}

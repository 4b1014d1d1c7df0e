/*
 * Shows a single medium-rectangle Google Publisher ad inside a frame layout. onCreateView builds a
 * PublisherAdView with the ad unit from ConfigManager's config, puts it in the frame and then
 * notifies the listener. setFragment must come after that: it turns key/value params into custom
 * targeting and loads the ad into that view.
 */
package com.talrimex.playboynow.theDaily;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ContentDTO;
import com.talrimex.playboynow.manager.ConfigManager;

public class DailySponsorAdFragment extends Fragment {

    private View contentView;

    // Main content frame layout
    private FrameLayout adFrameLayout;

    // AD
    protected PublisherAdView adView;

    // Notify the hosting object that the view is created
    private FragmentListener listener;

    public interface FragmentListener {
        void onCreateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        // Initialize the View
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.daily_sponsor_ad_fragment, container, false);
        }

        adFrameLayout = (FrameLayout) contentView.findViewById(R.id.adFrameLayout);
        adView = new PublisherAdView(getActivity());
        adView.setAdUnitId(ConfigManager.getInstance(getActivity()).getConfigDTO().adSlot);
        adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        // Clearing first keeps the frame holding only the new ad view if onCreateView runs again.
        adFrameLayout.removeAllViews();
        adFrameLayout.addView(adView);

        // Fired after adView exists, so the listener may call setFragment right away.
        if (listener != null) {
            listener.onCreateView();
        }

        return contentView;
    }

    /**
     * Each param becomes custom targeting on the ad request. A repeated key keeps its last value,
     * and an empty array sends the request with no targeting.
     */
    public void setFragment(ContentDTO.AdCustomParam[] adCustomParam) {

        PublisherAdRequest.Builder targeting = new PublisherAdRequest.Builder();
        for (int i = 0; i < adCustomParam.length; i++) {
            targeting.addCustomTargeting(adCustomParam[i].key, adCustomParam[i].value);
        }
        // Each call sends a fresh request on the same view.
        adView.loadAd(targeting.build());
    }

    public void setFragmentListener(FragmentListener listener) {
        this.listener = listener;
    }
}

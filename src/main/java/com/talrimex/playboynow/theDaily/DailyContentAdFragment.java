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
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.talrimex.playboynow.R;
import com.talrimex.playboynow.dto.ResultsDTO;
import com.talrimex.playboynow.manager.ConfigManager;

/**
 * Ad page between a Daily item's cover and its content, targeted with the item's custom params.
 */
public class DailyContentAdFragment extends Fragment {

    private View contentView;
    private FrameLayout adFrameLayout;
    private PublisherAdView adView;
    private FragmentListener listener;

    public interface FragmentListener {
        void onCreateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.daily_sponsor_ad_fragment, container, false);

        adFrameLayout = (FrameLayout) contentView.findViewById(R.id.adFrameLayout);
        adView = new PublisherAdView(getActivity());
        adView.setAdUnitId(ConfigManager.getInstance(getActivity()).getConfigDTO().adSlot);
        adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        adFrameLayout.addView(adView);

        if (listener != null) {
            listener.onCreateView();
        }

        return contentView;
    }

    public void setFragment(ResultsDTO.AdCustomParam[] adCustomParam) {
        Bundle extras = new Bundle();
        for (int i = 0; i < adCustomParam.length; i++) {
            extras.putString(adCustomParam[i].key, adCustomParam[i].value);
        }
        adView.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(extras)).build());
    }

    public void setFragmentListener(FragmentListener listener) {
        this.listener = listener;
    }
}

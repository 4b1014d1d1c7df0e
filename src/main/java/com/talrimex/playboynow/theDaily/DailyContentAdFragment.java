package com.talrimex.playboynow.theDaily;

import android.os.Bundle;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.talrimex.playboynow.dto.ResultsDTO;

/**
 * Ad page between a Daily item's cover and its content, targeted with the item's custom params.
 */
public class DailyContentAdFragment extends DailySponsorAdFragment {

    public void setFragment(ResultsDTO.AdCustomParam[] adCustomParam) {
        Bundle extras = new Bundle();
        for (int i = 0; i < adCustomParam.length; i++) {
            extras.putString(adCustomParam[i].key, adCustomParam[i].value);
        }
        adView.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(extras)).build());
    }
}

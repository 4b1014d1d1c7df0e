/*
 * Builds one PublisherAdRequest with a custom targeting pair for each param, in array order, and
 * loads it into the adView inherited from DailySponsorAdFragment, which must already exist.
 */
package com.talrimex.playboynow.theDaily;


import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.talrimex.playboynow.dto.ResultsDTO;

/**
 * Ad page between a Daily item's cover and its content, targeted with the item's custom params.
 */
public class DailyContentAdFragment extends DailySponsorAdFragment {

    public void setFragment(ResultsDTO.AdCustomParam[] adCustomParam) {
        PublisherAdRequest.Builder targeting = new PublisherAdRequest.Builder();
        // An empty array loads an ad with no custom targeting; a null array throws.
        for (int i = 0; i < adCustomParam.length; i++) {
            targeting.addCustomTargeting(adCustomParam[i].key, adCustomParam[i].value);
        }
        adView.loadAd(targeting.build());
    }
}

package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the ads SDK's banner view: there is no ad service here, so loading an ad shows a
 * plain grey box of the ad's size with the word "Ad", then reports onAdLoaded on the main thread.
 */
public class PublisherAdView extends TextView {

    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(AdSize... adSizes) {
        adSize = adSizes[0];
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void destroy() {
    }

    public void loadAd(PublisherAdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth((int) (adSize.getWidth() * density));
        setMinHeight((int) (adSize.getHeight() * density));
        setBackgroundColor(Color.LTGRAY);
        setText("Ad");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}

package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

/**
 * Stand-in for the ads SDK's targeting extras: keeps nothing, as no ad is really requested.
 */
public class AdMobExtras {

    public AdMobExtras(Bundle extras) {
    }
}

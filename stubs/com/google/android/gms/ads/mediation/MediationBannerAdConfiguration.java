// Stand-in for Google Mobile Ads' MediationBannerAdConfiguration (the SDK is not served here).
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

public class MediationBannerAdConfiguration extends MediationAdConfiguration {
    private final AdSize adSize;

    public MediationBannerAdConfiguration(Context context, String parameter, AdSize adSize) {
        super(context, parameter);
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}

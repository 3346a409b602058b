// Stand-in for Google Mobile Ads' MediationInterstitialAdConfiguration (the SDK is not served here).
package com.google.android.gms.ads.mediation;

import android.content.Context;

public class MediationInterstitialAdConfiguration extends MediationAdConfiguration {
    public MediationInterstitialAdConfiguration(Context context, String parameter) {
        super(context, parameter);
    }
}

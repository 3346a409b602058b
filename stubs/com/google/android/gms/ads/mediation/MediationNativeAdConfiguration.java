// Stand-in for Google Mobile Ads' MediationNativeAdConfiguration (the SDK is not served here).
package com.google.android.gms.ads.mediation;

import android.content.Context;

public class MediationNativeAdConfiguration extends MediationAdConfiguration {
    public MediationNativeAdConfiguration(Context context, String parameter) {
        super(context, parameter);
    }
}

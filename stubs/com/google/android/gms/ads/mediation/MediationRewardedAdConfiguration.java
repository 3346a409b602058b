// Stand-in for Google Mobile Ads' MediationRewardedAdConfiguration (the SDK is not served here).
package com.google.android.gms.ads.mediation;

import android.content.Context;

public class MediationRewardedAdConfiguration extends MediationAdConfiguration {
    public MediationRewardedAdConfiguration(Context context, String parameter) {
        super(context, parameter);
    }
}

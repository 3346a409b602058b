// Stand-in for Google Mobile Ads' InterstitialAd (the SDK is not served here): see FullScreenAd.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd(String adUnitId, String adapterClassName) {
        super(adUnitId, adapterClassName);
    }

    /**
     * The request is ignored, unlike in the SDK; a plain load's outcome comes only from the
     * MobileAds state.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        MobileAds.log("InterstitialAd.load " + adUnitId);
        String[] event = MobileAds.customEvent(adUnitId);
        if (event == null) {
            MobileAds.deliver(adUnitId, callback, () -> new InterstitialAd(adUnitId, null));
            return;
        }
        InterstitialAd ad = new InterstitialAd(adUnitId, event[0]);
        MobileAds.adapter(event[0]).loadInterstitialAd(new MediationInterstitialAdConfiguration(context, event[1]),
                mediated(ad, callback, (MediationInterstitialAd m) -> m::showAd));
    }

    public void show(Activity activity) {
        show(activity, null);
    }
}

// Stand-in for Google Mobile Ads' RewardedAd (the SDK is not served here): see FullScreenAd; the
// reward granted is the one set with MobileAds.setReward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId, String adapterClassName) {
        super(adUnitId, adapterClassName);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        MobileAds.log("RewardedAd.load " + adUnitId);
        String[] event = MobileAds.customEvent(adUnitId);
        if (event == null) {
            MobileAds.deliver(adUnitId, callback, () -> new RewardedAd(adUnitId, null));
            return;
        }
        RewardedAd ad = new RewardedAd(adUnitId, event[0]);
        MobileAds.adapter(event[0]).loadRewardedAd(new MediationRewardedAdConfiguration(context, event[1]),
                mediated(ad, callback, (MediationRewardedAd m) -> m::showAd));
    }

    @Override
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        super.show(activity, listener);
    }
}

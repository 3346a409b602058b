// Stand-in for AppLovin's MaxRewardedAd (the MAX SDK is not served here): one instance per ad unit;
// a show also starts and completes the video and grants the reward MaxReward.setReward set (none
// by default).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    /**
     * The activity is ignored here, unlike the MAX SDK, which keeps it to show the ad; a unit id
     * maps to one instance in both.
     */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        super.destroy();
        synchronized (MaxRewardedAd.class) {
            instances.remove(adUnitId);
        }
    }

    @Override
    void onShowing(MaxAd ad) {
        Log.i(TAG, "onRewardedVideoStarted " + ad);
        ((MaxRewardedAdListener) listener).onRewardedVideoStarted(ad);
    }

    @Override
    void onClosing(MaxAd ad) {
        MaxRewardedAdListener rewardedListener = (MaxRewardedAdListener) listener;
        Log.i(TAG, "onRewardedVideoCompleted " + ad);
        rewardedListener.onRewardedVideoCompleted(ad);
        MaxReward reward = MaxReward.getServedReward();
        if (reward != null) {
            Log.i(TAG, "onUserRewarded " + reward);
            rewardedListener.onUserRewarded(ad, reward);
        }
    }
}

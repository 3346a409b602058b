package com.adsdk.android.ads.rewarded;

import app.ads.AdCallbacks;

// Contains callbacks regarding rewarded ad's state and reward AdReward.
public abstract class RewardedAdListener extends AdCallbacks {

    /**
     * Override this callback to know when the rewarded ad starts playing a video.
     */
    public void onRewardedVideoStarted() {}

    /**
     * Override this callback to know when the rewarded ad finishes playing a video.
     */
    public void onRewardedVideoCompleted() {}

    /**
     * Override this callback to obtain the AdReward.
     */
    public void onUserRewarded(AdReward reward) {}
}

/*
 * Holds the MREC logic shared by the MAX and AdMob wrappers: choosing between them, keeping status
 * strings, and reporting load, show and outcome events to AdEventTracker. Subclasses call the
 * @CallSuper methods from their own loadAdInternal, showAd and destroyAd, and feed platform events
 * into mInternalAdListener. Its handlers update the inherited status, network and creative fields,
 * notify the client's MrecAdListener and log tracking events. The show path records
 * mShowPlacement, which later display, click and revenue reports read. destroyAd drops the client
 * listener, so later events reach only the tracker.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.BaseAd;
import com.adsdk.android.ads.base.IBannerAd;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;

import app.ads.AdEventDispatcher;
import app.ads.AdEventTracker;
import app.ads.AdLifecycleListener;
import app.ads.SdkLog;

public abstract class OxMrecAdHelper extends BaseAd implements IBannerAd {

    private static final String TAG = "OxMrecAd";

    /**
     * The client listener: null until setAdListener and again after destroyAd. Every forward below
     * checks it for null.
     */
    private MrecAdListener mAdListener;

    public OxMrecAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public static OxMrecAdHelper createAd(Activity activity, String adUnitId) {
        // The platform is read once, at creation, and the returned wrapper keeps that choice for
        // its lifetime.
        int mediationPlatform = OxAdSdkManager.getInstance().getMediationPlatform(activity);
        // 0 selects AppLovin MAX, anything else AdMob
        if (mediationPlatform == 0) {
            return new MaxMrecAd(activity, adUnitId);
        }
        return new AdMobMrecAd(activity, adUnitId);
    }

    public void setAdListener(MrecAdListener mrecAdListener) {
        mAdListener = mrecAdListener;
    }

    @Override
    @CallSuper
    public void destroyAd() {
        SdkLog.logDebugWithTag(TAG, "destroy ad for " + mAdUnitId);
        // Resets the status to idle but leaves the stored network name, creative id and show
        // placement as they were.
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }

    @Override
    @CallSuper
    public void loadAdInternal(String adPlacement) {
        SdkLog.logDebugWithTag(TAG, "Loading ad for " + mAdUnitId);
        mAdStatus = "Ad is loading";
        // The start time that the subclasses' load callbacks measure the load duration from. Each
        // new load overwrites it.
        mRequestTimestamp = System.currentTimeMillis();
        AdEventTracker.trackAdLoadRequest("mrec", mAdUnitId, adPlacement);
    }

    @Override
    @CallSuper
    public void clientInvokingShowAd(@Nullable String adPlacement, @Nullable String notShowingReason) {
        // Only the exact "Ad Not Ready" reason is extended by appendLimitation. Other reasons and
        // null pass through unchanged.
        if ("Ad Not Ready".equals(notShowingReason)) {
            notShowingReason = appendLimitation(notShowingReason);
        }
        // The reason, extended or not, goes to both the tracker and the BaseAd handling.
        AdEventTracker.trackClientShowAd("mrec",mAdUnitId, adPlacement, notShowingReason);
        super.clientInvokingShowAd(adPlacement, notShowingReason);
    }

    @Override
    public void onClientShowingLimitation(@NonNull String notShowingReason) {
        onClientShowingLimitation(null, notShowingReason);
    }

    @Override
    public void onClientShowingLimitation(@Nullable String adPlacement, @NonNull String notShowingReason) {
        // Unlike clientInvokingShowAd, this extends any reason whenever the ad is not ready, and
        // it reports to the tracker only.
        if (!isReady()) {
            // Record not ready limit
            notShowingReason = appendLimitation(notShowingReason);
        }
        AdEventTracker.trackClientShowAd("mrec", mAdUnitId, adPlacement, notShowingReason);
    }

    @Override
    @CallSuper
    public void showAd(ViewGroup adContainer, String adPlacement) {
        SdkLog.logDebugWithTag(TAG, "show ad for " + mAdUnitId);
        // Subclasses call this last, after the view is attached, so the stored placement belongs
        // to a show that went through.
        mShowPlacement = adPlacement;
        // mNetworkName and mCreativeId hold the values from the latest successful load.
        AdEventTracker.trackAdShow("mrec", mAdUnitId, adPlacement, mNetworkName, mCreativeId);
    }

    /**
     * Subclasses translate platform events into these callbacks.
     */
    protected AdLifecycleListener mInternalAdListener = new AdLifecycleListener() {
        @Override
        public void onRevenueEventTimed(@NonNull String adUnitId,
                @Nullable String placement,
                @Nullable String adSize,
                @Nullable String networkName,
                @Nullable String waterfallName,
                int waterfallCount, long latencyMillis,
                @Nullable String creativeId,
                double revenue, long duration) {
            AdEventDispatcher.onAdRevenueEventTimed(this,adUnitId,placement,adSize,networkName,waterfallName,waterfallCount,latencyMillis,creativeId,revenue,duration);
        }

        @Override
        public void onAdCollapsed() {
            if (mAdListener != null) {
                mAdListener.onAdCollapsed();
            }
        }

        @Override
        public void onAdOpened() {
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdErrorEvent(@NonNull String adUnitId,
                @Nullable String error,
                @Nullable String placement,
                @Nullable String loadPlacement,
                @Nullable String networkName,
                @Nullable String waterfallName,
                int waterfallCount,
                @Nullable String creativeId,
                long duration) {
            AdEventDispatcher.onAdErrorEvent(this,adUnitId,error,placement,loadPlacement,networkName,waterfallName,waterfallCount,creativeId,duration);
        }

        @Override
        public void onAdLoaded(@NonNull String adUnitId,
                @Nullable String placement,
                long delay,
                @Nullable String adSize,
                @Nullable String networkName,
                @Nullable String waterfallName,
                int waterfallCount,
                long latencyMillis,
                @Nullable String creativeId,
                double revenue) {
            SdkLog.logDebugWithTag(TAG, "Ad loaded for " + adUnitId);
            // Kept for the next showAd tracking call. A failed load does not clear them.
            mNetworkName = networkName;
            mCreativeId = creativeId;
            mAdStatus = "Ad load success";
            // The client is notified before tracking and before the memory check.
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
            AdEventTracker.trackAdLoaded("mrec", adUnitId,placement, delay, adSize, networkName, waterfallName, waterfallCount, latencyMillis, creativeId, revenue);
            // An ad that loads while the MREC memory limit is reached is hidden at once through
            // the subclass hideAd. The limit is then tracked with the load placement.
            if (OxRemoteConfigHelper.isMemoryLimitReached("mrec")) {
                hideAd();
                AdEventTracker.trackMemoryLimitReached("mrec", adUnitId, placement);
            }

        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, String errorMessage, @Nullable String placement, long delay) {
            SdkLog.logDebugWithTag(TAG,"Ad failed to load for " + adUnitId+", error info: "+ errorMessage);
            mAdStatus = "Ad load failed";
            // The client receives the unit id it was given by the caller, while tracking uses this
            // object's mAdUnitId. The MAX wrapper passes the id that MAX reports.
            if (mAdListener != null) {
                mAdListener.onAdLoadFailed(adUnitId, errorMessage);
            }
            AdEventTracker.trackAdLoadFailed("mrec", mAdUnitId,placement, errorMessage, delay);
        }

        @Override
        public void onAdDisplayed(@NonNull String adUnitId,
                @Nullable String adPlacement,
                @Nullable String adSize,
                @Nullable String adNetworkName,
                @Nullable String waterfallName,
                int waterfallCount,
                long latencyMillis,
                @Nullable String adCreativeId,
                double adRevenue) {
            SdkLog.logDebugWithTag(TAG, "Ad displayed for " + adUnitId);
            // Marks the ad as shown. A later load sets the status back to loading.
            mAdStatus = "Ad has already shown";
            if (mAdListener != null) {
                mAdListener.onAdDisplayed();
            }
            AdEventTracker.trackAdDisplayed("mrec", mAdUnitId,adPlacement, adSize, adNetworkName, waterfallName, waterfallCount, latencyMillis, adCreativeId, adRevenue);
        }


        @Override
        public void onAdClicked(@NonNull String adUnitId,
                @Nullable String adPlacement,
                @Nullable String adSize,
                @Nullable String adNetworkName,
                @Nullable String waterfallName,
                int adWaterfallCount,
                @Nullable String creativeId,
                double revenue) {
            SdkLog.logDebugWithTag(TAG, "Ad clicked for " + adUnitId);
            // Clicks change no status; they are forwarded and tracked with the show placement the
            // subclass passed.
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
            AdEventTracker.trackAdClicked("mrec", mAdUnitId,adPlacement, adSize, adNetworkName, waterfallName, adWaterfallCount, creativeId, revenue);
        }

        @Override
        public void onAdExpanded() {
            if (mAdListener != null) {
                mAdListener.onAdExpanded();
            }
        }
    };
}

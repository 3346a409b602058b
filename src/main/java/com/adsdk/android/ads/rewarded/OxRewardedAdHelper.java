/*
 * Holds the state and event handling shared by rewarded ads, with subclasses supplying the network
 * load and show; createAd picks the subclass from the mediation platform. Subclasses report events
 * through mInternalAdListener, which updates status and timing fields, forwards to the optional
 * public RewardedAdListener and sends tracking events. A show starts a helper activity and a
 * 10-second check; a displayed, failed or hidden report finishes the activity and cancels the
 * check, and if none arrives in time the check closes the activity and reports the failure itself.
 * loadAd clears the flags that mute public failure callbacks during automatic reloads.
 */
package com.adsdk.android.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.BaseAd;
import com.safedk.android.utils.Logger;

import app.ads.AdEventAdapter;
import app.ads.AdEventDispatcher;
import app.ads.AdEventTracker;
import app.ads.AppLovinAdSdk;
import core.HelperActivityController;
import core.ShowableAd;
import app.ads.SdkLog;

public abstract class OxRewardedAdHelper extends BaseAd implements ShowableAd {
    private static final String TAG = "OxRewardedAd";
    /**
     * Public callbacks; null until setAdListener and again after destroyAd, so every use checks
     * it.
     */
    private RewardedAdListener mAdListener;
    /**
     * Defaults to true: failed loads retry and failed shows reload unless setReloadAfterFailed
     * turns it off.
     */
    protected boolean mReload = true;
    /**
     * While true, load failures are still tracked but not passed to mAdListener; loadAd resets it.
     */
    protected boolean mIsReloadingInLoadFailed = false;
    /**
     * While true, display failures are still tracked but not passed to mAdListener; loadAd resets
     * it.
     */
    protected boolean mIsReloadingInDisplayFailed = false;
    /**
     * The no-argument Handler binds to the constructing thread's looper; only the display check is
     * posted here, so cancelCheckTimer can clear everything on it.
     */
    protected Handler mAdDisplayCallbackCheckHandler = new Handler();
    /**
     * Subclasses report events here rather than to mAdListener; destroyAd leaves it set, so later
     * events are still logged and tracked.
     */
    protected AdEventAdapter mInternalAdListener;

    /**
     * Mediation platform 0 selects ApplovinRewardedAdHelper; any other value selects
     * GoogleRewardedAd.
     */
    public static OxRewardedAdHelper createAd(Activity activity, String adUnitId) {
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == 0) {
            return new ApplovinRewardedAdHelper(activity, adUnitId);
        } else {
            return new GoogleRewardedAd(activity, adUnitId);
        }
    }


    public OxRewardedAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        // Callbacks log, update state fields, forward to mAdListener when present and, for
        // lifecycle events, send a tracking event; onAdOpened only dispatches.
        mInternalAdListener = new AdEventAdapter() {

            @Override
            public void onAdLoaded(@NonNull String adUnitId, @Nullable String placement,
                                       long loadDuration, @Nullable String adSize, @Nullable String networkName,
                                       @Nullable String waterfallName, int waterfallCount,
                                        long latencyMillis, @Nullable String creativeId, double revenue) {
                SdkLog.logDebugWithTag(TAG, "Ad loaded for " + adUnitId);
                // Kept for trackAdShow in showAd, so a show reports the network of the last
                // successful load.
                mNetworkName = networkName;
                // The creativeId argument is kept as mCreativeId and is later sent with
                // trackAdShow.
                mCreativeId = creativeId;
                mAdStatus = "Ad load success";
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
                AdEventTracker.trackAdLoaded("rewarded", adUnitId, placement, loadDuration, adSize, networkName, waterfallName, waterfallCount, latencyMillis, creativeId, revenue);
            }

            @Override
            public void onRewardedVideoCompleted() {
                super.onRewardedVideoCompleted();
                SdkLog.logDebugWithTag(TAG, "onRewardedVideoCompleted: " + adUnitId);
                if (mAdListener != null) {
                    mAdListener.onRewardedVideoCompleted();
                }
            }

            @Override
            public void onRewardedVideoStarted() {
                super.onRewardedVideoStarted();
                SdkLog.logDebugWithTag(TAG, "onRewardedVideoStarted: " + adUnitId);
                if (mAdListener != null) {
                    mAdListener.onRewardedVideoStarted();
                }

            }

            @Override
            public void onAdOpened() {
                // Handed to AdEventDispatcher with this adapter; no log, status change or public
                // callback happens here.
                AdEventDispatcher.onAdOpened(this);
            }

            @Override
            public void onAdLoadFailed(@NonNull String adUnitId, String error,
                                             @Nullable String placement, long loadDuration) {
                SdkLog.logDebugWithTag(TAG, "Ad failed to load for " + adUnitId + ", error info: " + error);
                mAdStatus = "Ad load failed";
                // Skipped during automatic reloads, while the tracking call below still runs; it
                // tracks mAdUnitId rather than the argument.
                if (mAdListener != null && !mIsReloadingInLoadFailed) {
                    mAdListener.onAdLoadFailed(adUnitId, error);
                }
                AdEventTracker.trackAdLoadFailed("rewarded", mAdUnitId, placement, error, loadDuration);

            }
            @Override
            public void onAdDisplayed(@NonNull String adUnitId, @Nullable String placement,
                                      @Nullable String adSize, @Nullable String networkName,
                                      @Nullable String waterfallName, int waterfallCount, long latencyMillis,
                                      @Nullable String creativeId, double revenue) {
                SdkLog.logDebugWithTag(TAG, "Ad displayed for " + adUnitId);
                // Marks the display so a pending 10-second check returns early.
                mDisplayCalled = true;
                finishHelperActivityAndCancelTimer();
                mAdStatus = "Ad has already shown";
                // Start of shown time; GoogleRewardedAd reports the span from here when the ad is
                // hidden.
                mShowingTimestamp = System.currentTimeMillis();
                if (mAdListener != null) {
                    mAdListener.onAdDisplayed();
                }
                AdEventTracker.trackAdDisplayed("rewarded", mAdUnitId, placement, adSize, networkName, waterfallName, waterfallCount, latencyMillis, creativeId, revenue);
            }

            @Override
            public void onAdDisplayFailed(@NonNull String adUnitId, @Nullable String error,
                                          @Nullable String placement, @Nullable String adSize,
                                          @Nullable String networkName, @Nullable String waterfallName,
                                          int waterfallCount, @Nullable String creativeId, long duration) {
                SdkLog.logDebugWithTag(TAG, "Ad display failed for " + adUnitId + ", error info: " + error);
                // A display failure also finishes the helper activity and stops the check, but
                // leaves mAdStatus unchanged.
                finishHelperActivityAndCancelTimer();
                if (mAdListener != null && !mIsReloadingInDisplayFailed) {
                    mAdListener.onAdDisplayFailed(adUnitId, error);
                }
                AdEventTracker.trackAdDisplayFailed("rewarded", mAdUnitId, placement, adSize, networkName, waterfallName, waterfallCount, creativeId, error, duration);
            }

            @Override
            public void onAdClicked(@NonNull String adUnitId, @Nullable String placement,
                                    @Nullable String adSize, @Nullable String networkName,
                                    @Nullable String waterfallName, int waterfallCount,
                                    @Nullable String creativeId, double revenue) {
                SdkLog.logDebugWithTag(TAG, "Ad clicked for " + adUnitId);
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }
                AdEventTracker.trackAdClicked("rewarded", mAdUnitId, placement, adSize, networkName, waterfallName, waterfallCount, creativeId, revenue);
            }

            @Override
            public void onAdHidden(@NonNull String adUnitId, @Nullable String placement,
                                   @Nullable String adSize, @Nullable String networkName,
                                   @Nullable String waterfallName, int waterfallCount,
                                   long latencyMillis, @Nullable String creativeId,
                                   double revenue, long shownDuration) {
                SdkLog.logDebugWithTag(TAG, "Ad closed for " + adUnitId);
                // Closing also finishes the helper activity and cancels any remaining check.
                finishHelperActivityAndCancelTimer();
                if (mAdListener != null) {
                    mAdListener.onAdClosed();
                }
                AdEventTracker.trackAdClosed("rewarded", mAdUnitId, placement, adSize, networkName, waterfallName, waterfallCount, latencyMillis, creativeId, revenue, shownDuration);
            }

            @Override
            public void onUserRewarded(AdReward reward,
                                       @NonNull String adUnitId, @Nullable String placement,
                                       @Nullable String networkName, @Nullable String waterfallName,
                                       int waterfallCount, @Nullable String creativeId, double revenue) {
                SdkLog.logDebugWithTag(TAG, "onUserRewarded: " + adUnitId);
                if (mAdListener != null) {
                    mAdListener.onUserRewarded(reward);
                }
                // The reward event is tracked with a null ad size.
                AdEventTracker.trackUserRewarded("rewarded", adUnitId, placement, null, networkName, waterfallName, waterfallCount, creativeId, revenue);
            }


        };
    }

    public void setAdListener(RewardedAdListener listener) {
        mAdListener = listener;
    }

    public void setReloadAfterFailed(boolean reload) {
        mReload = reload;
    }
    public void startHelperActivity(Context context, String tag) {
        HelperActivityController.start(this, context, tag);
    }

    public void startHelperActivity() {
        startHelperActivity(mActivity, TAG);
    }


    public void finishHelperActivity(Context context, String tag) {
        HelperActivityController.finish(this, context, tag);
    }

    public void finishHelperActivity() {
        finishHelperActivity(mActivity, TAG);
    }

    /**
     * Subclasses must call this; it drops the public listener and the display check, and
     * GoogleRewardedAd calls it last, after its own cleanup.
     */
    @CallSuper
    @Override
    public void destroyAd() {
        SdkLog.logDebugWithTag(TAG, "destroy ad for " + mAdUnitId);
        mAdListener = null;
        mAdStatus = "Ad is idle";
        cancelCheckTimer();
    }

    @Override
    public void onClientShowingLimitation(@NonNull String errorMsg) {
        onClientShowingLimitation(null, errorMsg);
    }

    /**
     * Limitation text is added only when the ad is not ready; a limitation hit while an ad is
     * loaded is tracked with errorMsg unchanged.
     */
    @Override
    public void onClientShowingLimitation(@Nullable String placement, @NonNull String errorMsg) {
        if (!isReady()) {
            errorMsg = appendLimitation(errorMsg);
        }
        AdEventTracker.trackClientShowAd("rewarded", mAdUnitId, placement, errorMsg);
    }

    @CallSuper
    @Override
    public void clientInvokingShowAd(@Nullable String placement, @Nullable String errorMsg) {
        // Exact string match: the "Ad Not Ready" message from showAdInternal gets limitation text,
        // while "Network unavailable" or a null success value pass through unchanged to tracking
        // and the base call.
        if ("Ad Not Ready".equals(errorMsg)) {
            errorMsg = appendLimitation(errorMsg);
        }
        AdEventTracker.trackClientShowAd("rewarded", mAdUnitId, placement, errorMsg);
        super.clientInvokingShowAd(placement, errorMsg);
    }

    @Override
    public void loadAd(String placement) {
        // A caller-started load clears the reload flags, so its failures reach mAdListener again,
        // and clears mDisplayCalled so the next show's check can fire.
        mIsReloadingInLoadFailed = false;
        mIsReloadingInDisplayFailed = false;
        mDisplayCalled = false;
        super.loadAd(placement);
    }

    @Override
    public void loadAd() {
        loadAd(null);
    }

    @CallSuper
    @Override
    public void loadAdInternal(String placement) {
        SdkLog.logDebugWithTag(TAG, "Loading ad for " + mAdUnitId);
        // mLoadPlacement is reused by the reconnect reload; mRequestTimestamp is the start for
        // load and display-failure durations.
        mLoadPlacement = placement;
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();
        AdEventTracker.trackAdLoadRequest("rewarded", mAdUnitId, mLoadPlacement);
    }

    @CallSuper
    public void showAd(String placement) {
        SdkLog.logDebugWithTag(TAG, "show ad for " + mAdUnitId);
        // The helper activity and the 10-second check start before the subclass shows the ad;
        // mShowPlacement is set before tracking and used by later click, display, hide and reward
        // callbacks.
        startHelperActivity();
        checkAdDisplayCallback();
        mShowPlacement = placement;
        AdEventTracker.trackAdShow("rewarded", mAdUnitId, placement, mNetworkName, mCreativeId);
    }


    public abstract void showAd();

    // Force-closes the helper activity if the ad has not reported being displayed within 10 seconds.
    private void checkAdDisplayCallback() {
        // Removing any earlier pending check keeps at most one armed per show.
        cancelCheckTimer();
        SdkLog.logDebugWithTag(TAG, "Check if ads are black or white after " + 10000L + " ms");
        // After 10 seconds without a display report, the helper activity is brought to the top
        // with is_finish set, and the failure goes straight to mAdListener, bypassing the reload
        // flag and the tracker; nothing happens without an activity.
        mAdDisplayCallbackCheckHandler.postDelayed(() -> {
            SdkLog.logDebugWithTag(TAG, "mDisplayCalled: " + mDisplayCalled);
            if (mDisplayCalled) {
                return;
            }
            if (mActivity != null) {
                Intent intent = new Intent(mActivity, FullScreenAdHelperActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("is_finish", true);
                startActivityLogged(mActivity, intent);
                final String errorMessage = "Ads black screen or white screen, forced to close.";
                SdkLog.logDebugWithTag(TAG, "Ad display failed for " + mAdUnitId + ", error info: " + errorMessage);
                if (mAdListener != null) {
                    mAdListener.onAdDisplayFailed(mAdUnitId, errorMessage);
                }
                AppLovinAdSdk.disableCoreLogging(mActivity);
            }
        }, 10000L);
    }


    private void cancelCheckTimer() {
        // A null token removes every pending runnable on this handler.
        mAdDisplayCallbackCheckHandler.removeCallbacksAndMessages(null);
        SdkLog.logDebugWithTag(TAG, "cancel ads display check timer.");
    }

    /**
     * Shared by the displayed, display-failed and hidden callbacks.
     */
    private void finishHelperActivityAndCancelTimer() {
        finishHelperActivity();
        cancelCheckTimer();
    }
    /**
     * A null intent is skipped after the log line, so no activity starts.
     */
    public static void startActivityLogged(Activity activity, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
    }

}

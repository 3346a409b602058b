/*
 * Base for interstitial ads that turns mediation callbacks into client listener calls and tracker
 * events, and guards each show with a helper activity and a 10-second display check. The static
 * factory picks the AppLovin or AdMob subclass, which does the actual loading and showing after
 * calling the methods here. A load resets the display flags, `showAd(String)` starts the helper
 * activity and arms the timer, and any display, display-failure or hidden callback finishes the
 * helper activity and cancels the timer. `mAdStatus` and the failure timestamp from `BaseAd` are
 * updated along the way and are appended to limitation events reported when the client tries to
 * show.
 */
package com.adsdk.android.ads.interstitial;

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

import app.ads.AdCallbacks;
import app.ads.AppLovinAdSdk;
import app.ads.AdEventDispatcher;
import app.ads.AdEventTracker;
import core.HelperActivityController;
import core.InternalAdListener;
import app.ads.SdkLog;
import core.ShowableAd;

public abstract class OxInterstitialAdHelper extends BaseAd implements ShowableAd {

    private static final String TAG = "OxInterstitialAd";
    /**
     * When set, these flags stop load or display failures from reaching the client listener,
     * though the tracker still records them; `loadAd(String)` clears both.
     */
    protected boolean mIsReloadingInLoadFailed = false, mIsReloadingInDisplayFailed = false;
    private InterstitialAdListener mAdListener;
    protected InternalAdListener mInternalAdListener;
    /**
     * A no-argument `Handler` binds to the looper of the constructing thread, so the helper must
     * be created on a thread that has one, normally the main thread.
     */
    protected Handler mAdDisplayCallbackCheckHandler = new Handler();
    protected boolean mReload = true;

    public OxInterstitialAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        // One listener per helper that the subclass hands to the mediation SDK; each callback
        // updates shared state first, then the client listener (if any), then the tracker.
        mInternalAdListener = new InternalAdListener() {
            @Override
            public void onAdLoaded(@NonNull String adUnitId, @Nullable String loadPlacement,
                                   long loadDuration, @Nullable String adSize,
                                   @Nullable String networkName, @Nullable String waterfallName,
                                   int waterfallCount, long latencyMillis,
                                   @Nullable String creativeId, double revenue) {
                SdkLog.logDebugWithTag(TAG, "Ad loaded for " + adUnitId);
                // Network and creative are kept so a later `showAd(String)` can report them with
                // the show event.
                mNetworkName = networkName;
                mCreativeId = creativeId;
                mAdStatus = "Ad load success";
                if (mAdListener != null) mAdListener.onAdLoaded();
                AdEventTracker.trackAdLoaded("interstitial", adUnitId, loadPlacement, loadDuration,
                        adSize, networkName, waterfallName, waterfallCount, latencyMillis,
                        creativeId, revenue);
            }

            @Override
            public void onAdOpened() {
                // Passes this internal listener itself, not the client listener, to the
                // dispatcher.
                AdEventDispatcher.onAdOpened(this);
            }

            @Override
            public void onAdLoadFailed(@NonNull String adUnitId, String error,
                                       @Nullable String loadPlacement, long loadDuration) {
                SdkLog.logDebugWithTag(TAG, "Ad failed to load for " + adUnitId + ", error " +
                        "info: " + error);
                mAdStatus = "Ad load failed";
                // The client hears a load failure only while no reload-on-failure is in progress.
                if (mAdListener != null && !mIsReloadingInLoadFailed) {
                    mAdListener.onAdLoadFailed(adUnitId, error);
                }
                // The tracker is given the helper's own `mAdUnitId` rather than the callback's
                // `adUnitId` argument.
                AdEventTracker.trackAdLoadFailed("interstitial", mAdUnitId, loadPlacement, error,
                        loadDuration);
            }

            @Override
            public void onAdDisplayed(@NonNull String adUnitId, @Nullable String showPlacement,
                                      @Nullable String adSize,
                                      @Nullable String networkName, @Nullable String waterfallName,
                                      int waterfallCount, long latencyMillis,
                                      @Nullable String creativeId, double revenue) {
                SdkLog.logDebugWithTag(TAG, "Ad displayed for " + adUnitId);
                // Setting this before the timer is cancelled means a check that is already running
                // sees the display and does nothing.
                mDisplayCalled = true;
                finishHelperActivityAndCancelTimer();
                mAdStatus = "Ad has already shown";
                mShowingTimestamp = System.currentTimeMillis();
                if (mAdListener != null) {
                    mAdListener.onAdDisplayed();
                }
                AdEventTracker.trackAdDisplayed("interstitial", mAdUnitId, showPlacement, adSize,
                        networkName, waterfallName, waterfallCount, latencyMillis, creativeId,
                        revenue);
            }

            @Override
            public void onAdDisplayFailed(@NonNull String adUnitId, @Nullable String error,
                                          @Nullable String showPlacement,
                                          @Nullable String adSize,
                                          @Nullable String networkName,
                                          @Nullable String waterfallName, int waterfallCount,
                                          @Nullable String creativeId, long duration) {
                SdkLog.logDebugWithTag(TAG, "Ad display failed for " + adUnitId + ", error " +
                        "info: " + error);
                // Stops the 10-second check so a display failure that has already been reported is
                // not reported a second time as a blank-screen failure.
                finishHelperActivityAndCancelTimer();
                if (mAdListener != null && !mIsReloadingInDisplayFailed) {
                    mAdListener.onAdDisplayFailed(adUnitId, error);
                }
                AdEventTracker.trackAdDisplayFailed("interstitial", mAdUnitId, showPlacement,
                        adSize, networkName, waterfallName, waterfallCount, creativeId, error,
                        duration);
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
                AdEventTracker.trackAdClicked("interstitial", mAdUnitId, placement, adSize,
                        networkName, waterfallName, waterfallCount, creativeId, revenue);
            }

            @Override
            public void onAdHidden(@NonNull String adUnitId, @Nullable String showPlacement,
                                   @Nullable String adSize,
                                   @Nullable String networkName, @Nullable String waterfallName,
                                   int waterfallCount, long latencyMillis,
                                   @Nullable String creativeId, double revenue, long shownDuration) {
                SdkLog.logDebugWithTag(TAG, "Ad closed for " + adUnitId);
                // Finishing the helper activity here covers ads closed without any display
                // callback having arrived.
                finishHelperActivityAndCancelTimer();
                if (mAdListener != null) {
                    mAdListener.onAdClosed();
                }
                AdEventTracker.trackAdClosed("interstitial", mAdUnitId, showPlacement, adSize,
                        networkName, waterfallName, waterfallCount, latencyMillis, creativeId,
                        revenue, shownDuration);
            }
        };
    }

    /**
     * Removing with a null token drops every pending runnable on this handler, which is only the
     * display check.
     */
    private void cancelCheckTimer() {
        mAdDisplayCallbackCheckHandler.removeCallbacksAndMessages(null);
        SdkLog.logDebugWithTag(TAG, "cancel ads display check timer.");
    }

    /**
     * If no display callback arrives in time, closes the helper activity and reports a display failure.
     */
    private void checkAdDisplayCallback() {
        // Cancelling first keeps one pending check even if `showAd` is called twice in a row.
        cancelCheckTimer();
        SdkLog.logDebugWithTag(TAG,
                "Check if ads are black or white after " +
                        10000L + " ms");
        mAdDisplayCallbackCheckHandler.postDelayed(() -> {
            SdkLog.logDebugWithTag(TAG, "mDisplayCalled: " + mDisplayCalled);
            // `mDisplayCalled` is reset only by `loadAd(String)`, so this check depends on a load
            // having happened since the previous display.
            if (!mDisplayCalled) {
                if (mActivity != null) {
                    // Starting the helper activity with CLEAR_TOP and `is_finish` brings it to the
                    // front so it can close itself and whatever sits above it.
                    Intent intent = new Intent(mActivity, FullScreenAdHelperActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("is_finish", true);
                    startActivityLogged(mActivity, intent);
                    SdkLog.logDebugWithTag(TAG, "Ad display failed for " + mAdUnitId +
                            ", error info: Ads black screen or white screen, forced to close.");
                    // The field is copied to a local so that a `destroyAd` clearing it between the
                    // check and the call cannot cause a null dereference.
                    AdCallbacks listener = this.mAdListener;
                    if (listener != null) {
                        listener.onAdDisplayFailed(mAdUnitId,
                                "Ads black screen or white screen, forced to close.");
                    }
                    AppLovinAdSdk.disableCoreLogging(mActivity);
                }
            }
        }, 10000L);
    }

    public static OxInterstitialAdHelper createAd(Activity activity, String adUnitId) {
        // Platform 0 gives the AppLovin helper; any other value gives the AdMob helper.
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == 0) {
            return new AppLovinInterstitialHelper(activity, adUnitId);
        } else {
            return new AdMobInterstitialHelper(activity, adUnitId);
        }
    }

    private void finishHelperActivityAndCancelTimer() {
        finishHelperActivity();
        cancelCheckTimer();
    }

    @CallSuper
    @Override
    public void clientInvokingShowAd(@Nullable String location, @Nullable String adEvent) {
        // Only the "Ad Not Ready" event gets the reason and interval suffix. For example, with
        // status "Ad load failed" and a prior failure 3000 ms earlier, it becomes "Ad Not Ready,
        // Reason: Ad load failed, Failed interval: 3000", and the failure time moves to now.
        if ("Ad Not Ready".equals(adEvent)) {
            adEvent = appendLimitation(adEvent);
        }
        AdEventTracker.trackClientShowAd("interstitial", mAdUnitId, location, adEvent);
        // The base call clears the failure timestamp only when `adEvent` is null, so a successful
        // show restarts the interval measurement.
        super.clientInvokingShowAd(location, adEvent);
    }

    @CallSuper
    @Override
    public void destroyAd() {
        SdkLog.logDebugWithTag(TAG, "destroy ad for " + mAdUnitId);
        // With the listener gone, callbacks that arrive after destroy reach only the tracker, and
        // cancelling the timer keeps a pending check from firing on a destroyed ad.
        mAdListener = null;
        mAdStatus = "Ad is idle";
        cancelCheckTimer();
    }

    public void finishHelperActivity(Context context, String tag) {
        HelperActivityController.finish(this, context, tag);
    }

    @Override
    public void loadAd() {
        // Calls the overridden `loadAd(String)`, so the reset of the display flags also happens
        // here.
        loadAd(null);
    }

    @Override
    @CallSuper
    public void loadAdInternal(String location) {
        SdkLog.logDebugWithTag(TAG, "Loading ad for " + mAdUnitId);
        // Subclasses must call this first; it records the placement and the request time that the
        // load callbacks later report.
        mLoadPlacement = location;
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();
        AdEventTracker.trackAdLoadRequest("interstitial", mAdUnitId, location);
    }

    @Override
    public void onClientShowingLimitation(@NonNull String adEvent) {
        onClientShowingLimitation(null, adEvent);
    }

    public void setAdListener(InterstitialAdListener listener) {
        mAdListener = listener;
    }

    public void setReloadAfterFailed(boolean reloadInFailed) {
        this.mReload = reloadInFailed;
    }

    @CallSuper
    public void showAd(String location) {
        SdkLog.logDebugWithTag(TAG, "show ad for " + mAdUnitId);
        startHelperActivity();
        checkAdDisplayCallback();
        mShowPlacement = location;
        AdEventTracker.trackAdShow("interstitial", mAdUnitId, location, mNetworkName,
                mCreativeId);
    }

    /**
     * Subclasses supply the placement-free show, normally by delegating to `showAd(String)`.
     */
    public abstract void showAd();

    public void startHelperActivity(Context context, String tag) {
        HelperActivityController.start(this, context, tag);
    }

    public void finishHelperActivity() {
        finishHelperActivity(mActivity, TAG);
    }

    public void startHelperActivity() {
        startHelperActivity(mActivity, TAG);
    }

    @Override
    public void loadAd(String location) {
        // Clearing `mDisplayCalled` before every load lets the next show's 10-second check detect
        // a missing display callback.
        mIsReloadingInLoadFailed = mIsReloadingInDisplayFailed = false;
        mDisplayCalled = false;
        super.loadAd(location);
    }

    @Override
    public void onClientShowingLimitation(@Nullable String location, @NonNull String adEvent) {
        // The reason and interval are appended only when the ad is not ready; otherwise the event
        // is tracked unchanged.
        if (!isReady()) {
            adEvent = appendLimitation(adEvent);
        }
        AdEventTracker.trackClientShowAd("interstitial", mAdUnitId, location, adEvent);
    }

    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns quietly after the log line, and no activity is started.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}

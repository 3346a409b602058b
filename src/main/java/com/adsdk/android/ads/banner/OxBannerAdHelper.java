package com.adsdk.android.ads.banner;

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
import adcore.BannerEventListener;
import app.ads.SdkLog;

/**
 * Abstract base for banner ad implementations (AppLovin MAX and AdMob).
 * <p>
 * Use {@link #createAd(Activity, String)} to get the implementation for the configured
 * mediation platform. Adaptive sizing is enabled by default.
 * </p>
 */
public abstract class OxBannerAdHelper extends BaseAd implements IBannerAd {

    /**
     * Used in log lines only. Every event report below passes the literal "banner" as the ad
     * format.
     */
    private static final String TAG = "OxBannerAd";
    /**
     * Read when the view is built in loadAdInternal(). setAdaptive() therefore affects only loads
     * started after it.
     */
    protected boolean mAdaptive = true;

    /**
     * The current listener for banner events.
     * Can be null if no listener is attached.
     */
    private BannerAdListener mAdListener;

    /**
     * Constructs a banner ad instance.
     * <p>Use {@link #createAd(Activity, String)} to create instances.</p>
     *
     * @param activity the activity hosting the ad
     * @param adUnitId the ad unit identifier
     */
    public OxBannerAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Factory method to create a banner ad instance.
     * <p>
     * The concrete implementation is selected based on the configured mediation platform.
     * </p>
     *
     * @param activity the activity that will host the ad
     * @param adUnitId the ad unit ID
     * @return the banner ad implementation for the configured platform
     */
    public static OxBannerAdHelper createAd(Activity activity, String adUnitId) {
        // Platform 0 uses AppLovin MAX, any other value uses AdMob
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == 0) {
            return new AppLovinBannerAdHelper(activity, adUnitId);
        } else {
            return new AdMobBannerAdHelper(activity, adUnitId);
        }
    }

    /**
     * Internal listener that forwards the implementations' ad events to the {@link BannerAdListener}
     * and reports them to {@link AdEventTracker}.
     */
    protected BannerEventListener mInternalAdListener = new BannerEventListener() {
        /**
         * Forwarded when the banner ad is opened.
         */
        @Override
        public void onAdOpened() {
            // mAdListener is read again at each event. After setAdListener(null) or destroyAd() no
            // client callback is made, but the tracker calls in the other handlers still run.
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        }

        /**
         * Forwarded when the banner ad collapses.
         */
        @Override
        public void onAdCollapsed() {
            if (mAdListener != null) {
                mAdListener.onAdCollapsed();
            }
        }

        /**
         * Forwarded when the banner ad has loaded. Hides the ad again if the memory limit is reached.
         */
        @Override
        public void onAdLoaded(@NonNull String adUnitId, @Nullable String placementName,
                               long adDurationMs, @Nullable String adSize,
                               @Nullable String networkName, @Nullable String waterfallName,
                               int waterfallCount, long latencyMs,
                               @Nullable String creativeId, double revenue) {
            // The AdMob and MAX helpers invoke this from their load-success callbacks, so this is
            // the load path. It stores the network and creative names that showAd() later passes
            // to trackAdShow.
            SdkLog.logDebugWithTag(TAG, "Ad loaded for " + adUnitId);
            mNetworkName = networkName;
            mCreativeId = creativeId;
            mAdStatus = "Ad load success";
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }

            // Forward the event to the tracker
            AdEventTracker.trackAdLoaded(
                    "banner",
                    adUnitId,
                    placementName,
                    adDurationMs,
                    adSize,
                    networkName,
                    waterfallName,
                    waterfallCount,
                    latencyMs,
                    creativeId,
                    revenue);
            // Check if memory limit has been reached and hide ad if necessary
            if (OxRemoteConfigHelper.isMemoryLimitReached("banner")) {
                // Runs after the client's onAdLoaded(), so the client hears of the load and then
                // the banner is hidden and paused. showAd() makes the same memory check and
                // refuses to attach.
                hideAd();
                AdEventTracker.trackMemoryLimitReached("banner", adUnitId, placementName);
            }
        }

        /**
         * Forwarded when the banner ad is displayed.
         */
        @Override
        public void onAdDisplayed(@NonNull String adUnitId, @Nullable String showPlacement,
                                  @Nullable String adSize, @Nullable String networkName,
                                  @Nullable String waterfallName, int waterfallCount,
                                  long latencyMs, @Nullable String creativeId, double revenue) {
            // The helpers call this from the AdMob impression and MAX display callbacks. It marks
            // the ad as shown before notifying the client.
            SdkLog.logDebugWithTag(TAG, "Ad displayed for " + adUnitId);
            mAdStatus = "Ad has already shown";
            if (mAdListener != null) {
                mAdListener.onAdDisplayed();
            }

            // Forward the event to the tracker
            AdEventTracker.trackAdDisplayed(
                    "banner",
                    mAdUnitId,
                    showPlacement,
                    adSize,
                    networkName,
                    waterfallName,
                    waterfallCount,
                    latencyMs,
                    creativeId,
                    revenue);
        }

        /**
         * Forwarded when the banner ad is clicked.
         */
        @Override
        public void onAdClicked(@NonNull String adUnitId, @Nullable String showPlacement,
                                @Nullable String adSize, @Nullable String networkName,
                                @Nullable String waterfallName, int waterfallCount,
                                @Nullable String creativeId, double revenue) {
            // The helpers call this from their click callbacks. mAdStatus is left unchanged by a
            // click.
            SdkLog.logDebugWithTag(TAG, "Ad clicked for " + adUnitId);
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }

            // Forward the event to the tracker
            AdEventTracker.trackAdClicked(
                    "banner",
                    mAdUnitId,
                    showPlacement,
                    adSize,
                    networkName,
                    waterfallName,
                    waterfallCount,
                    creativeId,
                    revenue);
        }

        /**
         * Forwarded when the banner ad fails to load.
         *
         * @param adUnitId the ad unit ID
         * @param errorInfo the SDK error message
         * @param placementName the placement passed to the load
         * @param adDurationMs duration of the failed load attempt
         */
        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, String errorInfo,
                                   @Nullable String placementName, long adDurationMs) {
            // The client callback receives the adUnitId passed in by the helper, while the tracker
            // always gets mAdUnitId.
            SdkLog.logDebugWithTag(TAG, "Ad failed to load for " + adUnitId + ", error info: " + errorInfo);
            mAdStatus = "Ad load failed";
            if (mAdListener != null) {
                mAdListener.onAdLoadFailed(adUnitId, errorInfo);
            }

            // Forward the event to the tracker
            AdEventTracker.trackAdLoadFailed(
                    "banner",
                    mAdUnitId,
                    placementName,
                    errorInfo,
                    adDurationMs);
        }

        /**
         * Forwarded when the banner expands.
         */
        @Override
        public void onAdExpanded() {
            if (mAdListener != null) {
                mAdListener.onAdExpanded();
            }
        }

        /**
         * Delegates to the shared default handling.
         */
        @Override
        public void onAdErrorEvent(@NonNull String adUnitId, @Nullable String showPlacement,
                                   @Nullable String errorInfo,
                                   @Nullable String adNetworkName,
                                   @Nullable String adNetworkPlacement,
                                   @Nullable String waterfallName,
                                   int errorCode, @Nullable String creativeId, long adDurationMs) {
            // this is the anonymous BannerEventListener, so AdEventDispatcher receives the
            // listener instance, not the helper.
            AdEventDispatcher.onAdErrorEvent(
                    this,
                    adUnitId,
                    showPlacement,
                    errorInfo,
                    adNetworkName,
                    adNetworkPlacement,
                    waterfallName,
                    errorCode,
                    creativeId,
                    adDurationMs);
        }

        /**
         * Delegates to the shared default handling.
         */
        @Override
        public void onAdRevenueEventTimed(@NonNull String adUnitId, @Nullable String showPlacement,
                                          @Nullable String adSize, @Nullable String adNetworkName,
                                          @Nullable String adNetworkPlacement, int waterfallCount,
                                          long latencyMs, @Nullable String creativeId, double adValue,
                                          long adDurationMs) {
            AdEventDispatcher.onAdRevenueEventTimed(
                    this,
                    adUnitId,
                    showPlacement,
                    adSize,
                    adNetworkName,
                    adNetworkPlacement,
                    waterfallCount,
                    latencyMs,
                    creativeId,
                    adValue,
                    adDurationMs);
        }
    };

    /**
     * Marks the ad as loading and reports the load request.
     */
    @Override
    @CallSuper
    public void loadAdInternal(String placementName) {
        SdkLog.logDebugWithTag(TAG, "Loading ad for " + mAdUnitId);
        mAdStatus = "Ad is loading";
        // Start time for getDuration() in the load success and failure callbacks. Subclasses call
        // super first so the timestamp and the request report come before the SDK load starts.
        mRequestTimestamp = System.currentTimeMillis();
        // Forward the event to the tracker
        AdEventTracker.trackAdLoadRequest(
                "banner",
                mAdUnitId,
                placementName);
    }

    /**
     * Reports a showing limitation without a placement name.
     *
     * @param error the limitation info
     */
    @Override
    public void onClientShowingLimitation(@NonNull String error) {
        // Delegates with a null placement, which is reported as such.
        onClientShowingLimitation(null, error);
    }

    /**
     * Reports a showing limitation; the limitation details are appended when the ad is not ready.
     *
     * @param placementName the placement name passed by the client
     * @param error the limitation info
     */
    @Override
    public void onClientShowingLimitation(@Nullable String placementName, @NonNull String error) {
        // The placementName parameter goes in the placement position of trackClientShowAd, and the unit
        // reported is always mAdUnitId. The limitation suffix is added only while isReady() is
        // false.
        String adError = error;
        if (!isReady()) {
            adError = appendLimitation(error);
        }
        AdEventTracker.trackClientShowAd("banner", mAdUnitId, placementName, adError);
    }

    /**
     * Records the placement and reports that the ad was shown.
     *
     * @param container the view container that hosts the ad
     * @param placementName the placement name provided by the client, can be null
     */
    @Override
    @CallSuper
    public void showAd(ViewGroup container, String placementName) {
        SdkLog.logDebugWithTag(TAG, "show ad for " + mAdUnitId);
        // Stored for the click, impression and paid-event reports that follow. The subclasses call
        // this last, only once the view is attached to the container.
        mShowPlacement = placementName;
        AdEventTracker.trackAdShow("banner", mAdUnitId, placementName, mNetworkName, mCreativeId);
    }

    /**
     * Called when the client invokes showAd.
     *
     * @param placementName the placement name provided by the client, can be null
     * @param error         the error message if the ad cannot be shown, can be null
     */
    @Override
    @CallSuper
    public void clientInvokingShowAd(@Nullable String placementName, @Nullable String error) {
        // Append the limitation details to a not-ready error
        if ("Ad Not Ready".equals(error)) {
            // This is an exact string match with the literal the showAd() implementations pass
            // when isReady() is false. Any other error, or null, is reported unchanged.
            error = appendLimitation(error);
        }
        AdEventTracker.trackClientShowAd("banner", mAdUnitId, placementName, error);
        // Called after tracking, with the possibly extended error text.
        super.clientInvokingShowAd(placementName, error);
    }

    /**
     * Enables or disables adaptive banner sizing (default: true).
     */
    public void setAdaptive(boolean adaptive) {
        mAdaptive = adaptive;
    }

    /**
     * Sets the listener that receives this banner's event callbacks.
     *
     * @param listener the listener to notify; null removes any currently attached listener
     */
    public void setAdListener(BannerAdListener listener) {
        // Takes effect at the next forwarded event, because the internal listener reads the field
        // each time.
        mAdListener = listener;
    }

    /**
     * Releases the listener and marks the ad as idle.
     */
    @Override
    @CallSuper
    public void destroyAd() {
        SdkLog.logDebugWithTag(TAG, "destroy ad for " + mAdUnitId);
        // Cleared so that callbacks arriving after destroy reach no client. The subclasses destroy
        // their view before calling this.
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }
}

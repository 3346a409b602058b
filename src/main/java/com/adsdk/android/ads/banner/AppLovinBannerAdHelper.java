package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import app.ads.AdEventTracker;
import app.ads.AdRevenueTracker;
import app.ads.AmazonBidHelper;
import app.ads.OpenWrapHelper;

import java.util.Map;

/**
 * AppLovin MAX banner ad wrapper that hosts a {@link MaxAdView} within the provided container.
 * <p>
 * Supports adaptive sizing and an optional Amazon bid before the load. The SDK callbacks are
 * forwarded to the internal listener.
 * </p>
 */
public class AppLovinBannerAdHelper extends OxBannerAdHelper {

    /**
     * The underlying AppLovin {@link MaxAdView}. Created in {@link #loadAdInternal(String)} and
     * released in {@link #destroyAd()}.
     */
    public MaxAdView maxAdView;
    /**
     * Kept across reloads. loadMaxAd() pauses a new view when this is false, and showAd() starts
     * refresh only when it is true.
     */
    public boolean autoRefreshEnabled = true;
    /**
     * Written from SDK callbacks and read by isReady() from the caller's thread, hence volatile.
     * It is reset to false at each load start.
     */
    public volatile boolean adLoaded;

    public AppLovinBannerAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Destroys the ad view and releases the reference.
     */
    @Override
    public void destroyAd() {
        if (maxAdView != null) {
            maxAdView.destroy();
        }
        maxAdView = null;
        super.destroyAd();
    }

    /**
     * Hides the banner by setting its visibility to {@link View#GONE}. The view remains allocated for later reuse.
     */
    @Override
    public void hideAd() {
        if (maxAdView == null) {
            return;
        }
        maxAdView.setVisibility(View.GONE);
        // Pauses refresh without changing autoRefreshEnabled, so showAd() restarts refresh if it
        // is enabled.
        pauseAutoRefresh();
    }

    /**
     * Indicates whether the banner view has completed loading.
     *
     * @return true if an ad load callback has confirmed the load
     */
    @Override
    public boolean isReady() {
        return adLoaded;
    }

    @Override
    public void loadAdInternal(String placementName) {
        // Must run first because it sets mRequestTimestamp, which the load callbacks use to
        // compute durations.
        super.loadAdInternal(placementName);
        adLoaded = false;
        // The view of an earlier load is destroyed, so it stops refreshing and calling back.
        if (maxAdView != null) {
            maxAdView.destroy();
        }
        maxAdView = new MaxAdView(mAdUnitId, mActivity);
        // Each load builds a fresh view, so parameters stored earlier by
        // setExtraParametersForMax() are set on it again.
        applyExtraParameters(maxAdView);
        maxAdView.setListener(new MaxAdViewAdListener() {

            /**
             * Called when the ad view is clicked.
             *
             * @param ad The ad that was clicked.
             */
            @Override
            public void onAdClicked(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    // The number of network responses is reported as the waterfall index. For
                    // example, three responses report 3, and no waterfall info reports -1.
                    int waterfallCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;

                    mInternalAdListener.onAdClicked(
                            mAdUnitId,
                            mShowPlacement,
                            ad.getSize().toString(),
                            ad.getNetworkName(),
                            waterfallName,
                            waterfallCount,
                            ad.getCreativeId(),
                            ad.getRevenue()
                    );
                }
            }

            /**
             * Called when an expanded banner ad collapses.
             * @param ad The ad that collapsed.
             */
            @Override
            public void onAdCollapsed(MaxAd ad) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdCollapsed();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }

            /**
             * Called when an ad is displayed.
             * @param ad The ad that was displayed.
             */
            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int waterfallCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    // -1 marks a load latency that is unknown because waterfall info is missing.
                    long loadLatency = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1L;

                    mInternalAdListener.onAdDisplayed(
                            mAdUnitId,
                            mShowPlacement,
                            ad.getSize().toString(),
                            ad.getNetworkName(),
                            waterfallName,
                            waterfallCount,
                            loadLatency,
                            ad.getCreativeId(),
                            ad.getRevenue()
                    );
                }
            }

            /**
             * Called when the banner ad expands.
             *
             * @param ad The ad that was expanded on screen.
             */
            @Override
            public void onAdExpanded(MaxAd ad) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdExpanded();
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            /**
             * Called when the ad fails to load.
             *
             * @param adUnitId the ad unit ID
             * @param error    The error that occurred during loading.
             */
            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // The client callback uses the adUnitId supplied by the SDK.
                adLoaded = false;

                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdLoadFailed(
                            adUnitId,
                            error.getMessage(),
                            placementName,
                            getDuration(mRequestTimestamp)
                    );
                }
            }

            /**
             * Called when the ad view has loaded an ad.
             *
             * @param ad The ad that was loaded.
             */
            @Override
            public void onAdLoaded(MaxAd ad) {
                adLoaded = true;

                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = (waterfallInfo != null) ? waterfallInfo.getName() : null;
                    int waterfallCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long loadLatency = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1L;

                    mInternalAdListener.onAdLoaded(
                            mAdUnitId,
                            placementName,
                            getDuration(mRequestTimestamp),
                            ad.getSize().toString(),
                            ad.getNetworkName(),
                            waterfallName,
                            waterfallCount,
                            loadLatency,
                            ad.getCreativeId(),
                            ad.getRevenue()
                    );
                }
            }
        });
        maxAdView.setRevenueListener(this::onRevenuePaid);

        // Set height for adaptive banner ads
        final int height = MaxAdFormat.BANNER.getAdaptiveSize(mActivity).getHeight();
        // The adaptive height is in dp and the layout needs pixels. For example, 50 dp at density
        // 3.0 gives 150 px, and the width fills the parent.
        final int heightPx = AppLovinSdkUtils.dpToPx(mActivity, height);
        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
        // Sent as "true" or "false" from mAdaptive. The height above is taken from the adaptive
        // size either way.
        maxAdView.setExtraParameter("adaptive_banner", String.valueOf(mAdaptive));

        // A null or empty placement name is not set on the view.
        if (!TextUtils.isEmpty(placementName)) {
            maxAdView.setPlacement(placementName);
        }

        // Apply the SDK debug flag to the ad view
        OpenWrapHelper.applyDebugMode(maxAdView, OxAdSdkManager.getInstance().isDebugEnabled());

        // Request an Amazon bid first when enabled, then proceed with the MAX ad load.
        if (AmazonBidHelper.isEnabled(OxAdSdkManager.getInstance().getContext())) {
            // The bid is asynchronous. The MAX load starts only from one of these callbacks,
            // whether the bid succeeds or fails.
            AmazonBidHelper.loadBid(OxAdSdkManager.getInstance().getContext(), new AmazonBidHelper.AmazonBidCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                    // maxAdView is null if destroyAd() ran while the bid was pending. The load is
                    // then skipped, since loadMaxAd() does no null check.
                    if (maxAdView != null) {
                        // The bid failure is passed to MAX as a local extra parameter, and the
                        // load still proceeds.
                        maxAdView.setLocalExtraParameter("amazon_ad_error", adError);
                        loadMaxAd();
                    }
                }

                @Override
                public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                    if (maxAdView != null) {
                        maxAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                        loadMaxAd();
                    }
                }
            });
        } else {
            loadMaxAd();
        }
    }

    private void onRevenuePaid(MaxAd ad) {
        // Report the revenue of the ad
        AdRevenueTracker.onMaxAdRevenue(
                ad,
                mShowPlacement
        );
    }

    @Override
    public void setExtraParametersForMax(@NonNull String key, @Nullable String value) {
        // Applied now if a view exists, and stored in either case so applyExtraParameters() sets
        // it on views built by later loads.
        if (maxAdView != null) {
            maxAdView.setExtraParameter(key, value);
        }

        mMaxExtraParameterMap.put(key, value);
    }

    /**
     * Shows the banner inside {@code container}, attaching {@link #maxAdView} if needed.
     *
     * @param container the view group used to render the ad
     */
    @Override
    public void showAd(ViewGroup container) {
        showAd(container, null);
    }

    /**
     * Overloaded display method that allows a specific placement for analytics.
     *
     * @param container     the view group used to render the ad
     * @param placementName the placement name, can be null
     */
    @Override
    public void showAd(ViewGroup container, String placementName) {
        if (maxAdView == null || container == null) {
            clientInvokingShowAd(placementName, "AdView is null or AdContainer is null");
            return;
        }

        // Reported before the memory check, so a refused show still counts as a show call.
        clientInvokingShowAd(placementName, isReady() ? null : "Ad Not Ready");

        if (OxRemoteConfigHelper.isMemoryLimitReached("banner")) {
            AdEventTracker.trackMemoryLimitReached("banner", mAdUnitId, placementName);
            // Returns without starting refresh, attaching, or reporting trackAdShow.
            return;
        }

        if (autoRefreshEnabled) {
            maxAdView.startAutoRefresh();
        }

        maxAdView.setVisibility(View.VISIBLE);

        // A View can have only one parent, and addView() throws IllegalStateException while it is
        // still attached elsewhere.
        ViewParent oldParent = maxAdView.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(maxAdView);
        }

        // Leaves the banner as the container's only child.
        container.removeAllViews();
        container.addView(maxAdView);
        super.showAd(container, placementName);
    }

    /**
     * Loads the MAX ad, pausing auto-refresh first when it is disabled.
     */
    public final void loadMaxAd() {
        // Paused before loadAd() so that a view with refresh disabled does not begin refreshing
        // after this load.
        if (!autoRefreshEnabled) {
            pauseAutoRefresh();
        }

        // Requires a non-null maxAdView. Both callers check for null before calling.
        maxAdView.loadAd();
    }

    /**
     * Stops auto-refresh of the underlying ad view immediately, without destroying it.
     *
     * @see #startAutoRefresh()
     * @see #stopAutoRefresh()
     */
    public final void pauseAutoRefresh() {
        if (maxAdView != null) {
            // Set before stopAutoRefresh() so that the call already sees the flag.
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxAdView.stopAutoRefresh();
        }
    }

    /**
     * Enables auto-refresh and starts it on the ad view.
     *
     * @see #pauseAutoRefresh()
     * @see #stopAutoRefresh()
     */
    @Override
    public void startAutoRefresh() {
        // The flag is set even without a view, so the next load and show honour it.
        autoRefreshEnabled = true;
        if (maxAdView != null) {
            maxAdView.startAutoRefresh();
        }
    }

    /**
     * Disables auto-refresh and pauses it on the ad view.
     *
     * @see #pauseAutoRefresh()
     * @see #startAutoRefresh()
     */
    @Override
    public void stopAutoRefresh() {
        autoRefreshEnabled = false;
        pauseAutoRefresh();
    }

    public void applyExtraParameters(@NonNull MaxAdView maxAdView) {
        if (mMaxExtraParameterMap.isEmpty()) {
            return;
        }

        for (Map.Entry<String, String> entry: mMaxExtraParameterMap.entrySet()) {
            maxAdView.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }
}

/*
 * Wraps an AppLovin MAX interstitial behind the shared interstitial base class. The first load
 * builds one MaxInterstitialAd, replays stored extra parameters and attaches a listener that
 * reports loads, displays, clicks and hides to the internal listener with waterfall details. When
 * enabled, it first fetches an Amazon bid whose response or error is passed as a local extra
 * parameter before loading. Later loads reuse that instance and listener and just call loadAd.
 * Load failures retry with capped exponential backoff, display failures reload at once, and
 * destroyAd tears the instance down so the next load rebuilds it.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import app.ads.AdEventTracker;
import app.ads.AdRevenueTracker;
import app.ads.AmazonBidHelper;
import app.ads.AppNameProvider;
import app.ads.OpenWrapHelper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AppLovinInterstitialHelper extends OxInterstitialAdHelper {

    /**
     * Single MAX instance reused across loads; null before the first load and after destroy.
     */
    public MaxInterstitialAd maxInterstitial;
    public int retryCount;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True until the instance and its listener are set up, and set again by destroyAd; it decides
     * whether a load rebuilds or only calls loadAd.
     */
    public boolean needsNewAd = true;
    /**
     * Last ad reported by onAdLoaded, cleared at the start of every load; it is read only to
     * enrich failure reports.
     */
    public MaxAd lastMaxAd;

    public AppLovinInterstitialHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void destroyAd() {
        if (maxInterstitial != null) {
            // The SDK instance is destroyed before the reference is dropped; together with
            // needsNewAd this forces the next load to create and wire a fresh one.
            maxInterstitial.destroy();
        }
        needsNewAd = true;
        maxInterstitial = null;
        mainHandler.removeCallbacksAndMessages(null);
        lastMaxAd = null;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // Both the SDK's own ready flag and current connectivity must hold.
        return maxInterstitial != null && maxInterstitial.isReady() && AppNameProvider.isNetworkAvailable(mActivity);
    }

    @Override
    public void loadAdInternal(String location) {
        super.loadAdInternal(location);
        // Cleared so a failure report during the new load does not describe the previous ad.
        lastMaxAd = null;

        // Reuse path: the listener and revenue hook are already attached, and no new Amazon bid is
        // requested.
        if (!needsNewAd) {
            if (maxInterstitial != null) {
                maxInterstitial.loadAd();
            }
            return;
        }

        needsNewAd = false;
        if (maxInterstitial == null) {
            maxInterstitial = new MaxInterstitialAd(mAdUnitId, mActivity);
            // Replays parameters stored by setExtraParametersForMax before this instance existed.
            applyExtraParameters(maxInterstitial);
        }

        // The listener stays for later loads, so it reads the latest load's placement, not this one's.
        maxInterstitial.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                lastMaxAd = ad;
                retryCount = 0;
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    // Without waterfall info the count and latency are reported as -1.
                    int waterfallCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long waterfallLatencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1L;
                    mInternalAdListener.onAdLoaded(
                            mAdUnitId,
                            mLoadPlacement,
                            getDuration(mRequestTimestamp),
                            null,
                            ad.getNetworkName(),
                            waterfallName,
                            waterfallCount,
                            waterfallLatencyMillis,
                            ad.getCreativeId(),
                            ad.getRevenue()
                    );
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (mInternalAdListener != null) {
                    // Reports the ad unit id passed by the SDK together with the latest load
                    // placement.
                    mInternalAdListener.onAdLoadFailed(adUnitId, error.getMessage(), mLoadPlacement, getDuration(mRequestTimestamp));
                }
                if (mReload) {
                    mIsReloadingInLoadFailed = true;
                    retryCount++;
                    // Exponential backoff, capped at 2^6 seconds
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
                    mainHandler.postDelayed(() -> reloadAd(mLoadPlacement), delayMillis);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int waterfallCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long waterfallLatencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1L;
                    mInternalAdListener.onAdDisplayed(
                            mAdUnitId,
                            mShowPlacement,
                            null,
                            ad.getNetworkName(),
                            waterfallName,
                            waterfallCount,
                            waterfallLatencyMillis,
                            ad.getCreativeId(),
                            ad.getRevenue()
                    );
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int waterfallCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    mInternalAdListener.onAdDisplayFailed(
                            ad.getAdUnitId(),
                            error.getMessage(),
                            mShowPlacement,
                            null,
                            ad.getNetworkName(),
                            waterfallName,
                            waterfallCount,
                            ad.getCreativeId(),
                            getDuration(mRequestTimestamp)
                    );
                }
                if (mReload) {
                    mIsReloadingInDisplayFailed = true;
                    // A display failure reloads at once with no backoff, and retryCount is left
                    // unchanged.
                    reloadAd(mLoadPlacement);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int waterfallCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long waterfallLatencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1L;
                    // Hidden duration is measured from mShowingTimestamp, not from the load
                    // request.
                    mInternalAdListener.onAdHidden(
                            mAdUnitId,
                            mShowPlacement,
                            null,
                            ad.getNetworkName(),
                            waterfallName,
                            waterfallCount,
                            waterfallLatencyMillis,
                            ad.getCreativeId(),
                            ad.getRevenue(),
                            getDuration(mShowingTimestamp)
                    );
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int waterfallCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    mInternalAdListener.onAdClicked(
                            mAdUnitId,
                            mShowPlacement,
                            null,
                            ad.getNetworkName(),
                            waterfallName,
                            waterfallCount,
                            ad.getCreativeId(),
                            ad.getRevenue()
                    );
                }
            }

            private void reloadAd(String location) {
                // Delegates to the outer method, which does nothing if the instance was destroyed
                // meanwhile.
                reloadAdInternal(location);
            }
        });

        maxInterstitial.setRevenueListener(this::trackRevenue);
        // Debug mode is read from the SDK manager only on this setup path, so a later change takes
        // effect only after a rebuild.
        OpenWrapHelper.applyDebugMode(maxInterstitial, OxAdSdkManager.getInstance().isDebugEnabled());

        // With bidding enabled the load waits for the Amazon bid. Success and failure both end in
        // loadAd, carrying the response or the error as a local extra parameter. Each branch
        // rechecks the instance, so a destroy before the bid returns skips the load.
        if (AmazonBidHelper.isEnabled(mActivity)) {
            AmazonBidHelper.loadBid(
                    OxAdSdkManager.getInstance().getContext(),
                    new AmazonBidHelper.AmazonBidCallback() {
                        @Override
                        public void onFailure(@NonNull AdError adError) {
                            if (maxInterstitial != null) {
                                maxInterstitial.setLocalExtraParameter("amazon_ad_error", adError);
                                maxInterstitial.loadAd();
                            }
                        }

                        @Override
                        public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                            if (maxInterstitial != null) {
                                maxInterstitial.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                                maxInterstitial.loadAd();
                            }
                        }
                    }
            );
        } else {
            maxInterstitial.loadAd();
        }
    }

    public final void reloadAdInternal(String location) {
        if (maxInterstitial != null) {
            // loadAd is issued before the base-class bookkeeping, and neither runs once the
            // instance is gone.
            maxInterstitial.loadAd();
            super.loadAdInternal(location);
        }
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String location) {
        // Runs on the calling thread; the no-argument Handler below requires that thread to have a
        // Looper.
        if (!AppNameProvider.isNetworkAvailable(mActivity)) {
            clientInvokingShowAd(location, "Network unavailable");
            notifyListenerOfFailure(location, "Network unavailable");
            return;
        }

        // A not-ready ad is reported only through clientInvokingShowAd, without onAdDisplayFailed.
        if (!isReady()) {
            clientInvokingShowAd(location, "Ad Not Ready");
            return;
        }

        if (OxRemoteConfigHelper.isMemoryLimitReached("interstitial")) {
            AdEventTracker.trackMemoryLimitReached("interstitial", mAdUnitId, location);
            notifyListenerOfFailure(location, "Memory limit reached");
            return;
        }

        clientInvokingShowAd(location, null);
        super.showAd(location);
        // The delayed call rechecks the instance, so a destroy within those 100 ms skips the show;
        // the location is passed to MAX as its placement.
        new Handler().postDelayed(() -> showMaxAd(location), 100);
    }

    public final void notifyListenerOfFailure(String location, String errorMessage) {
        if (mInternalAdListener != null) {
            // Before any ad has loaded, the report carries no network or creative and a waterfall
            // count of -1.
            if (lastMaxAd == null) {
                mInternalAdListener.onAdDisplayFailed(mAdUnitId, errorMessage, location, null, null, null, -1, null, getDuration(mRequestTimestamp));
            } else {
                MaxAdWaterfallInfo waterfallInfo = lastMaxAd.getWaterfall();
                String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                int waterfallCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                mInternalAdListener.onAdDisplayFailed(mAdUnitId, errorMessage, location, null, lastMaxAd.getNetworkName(), waterfallName, waterfallCount, lastMaxAd.getCreativeId(), getDuration(mRequestTimestamp));
            }
        }
    }

    private void trackRevenue(MaxAd ad) {
        // Revenue is attributed to the latest show placement.
        AdRevenueTracker.onMaxAdRevenue(ad, mShowPlacement);
    }

    private void showMaxAd(String location) {
        if (maxInterstitial != null) {
            maxInterstitial.showAd(location);
        }
    }

    public void applyExtraParameters(@NonNull MaxInterstitialAd maxInterstitial) {
        if (mMaxExtraParameterMap.isEmpty()) {
            return;
        }
        // Copies each stored pair onto the given instance; an empty map leaves it untouched.
        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            maxInterstitial.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void setExtraParametersForMax(@NonNull String key, @Nullable String value) {
        if (maxInterstitial != null) {
            maxInterstitial.setExtraParameter(key, value);
        }
        // Stored even when no instance exists yet, so applyExtraParameters can replay it on the
        // next rebuild; a repeated key replaces the earlier value.
        mMaxExtraParameterMap.put(key, value);
    }
}

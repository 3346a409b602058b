/*
 * Wraps an AppLovin MAX rewarded ad for one ad unit behind the OxRewardedAdHelper contract. Each
 * MAX callback is forwarded to mInternalAdListener, together with waterfall details read from the
 * MaxAd. The first loadAdInternal call creates the MaxRewardedAd, applies the stored extra
 * parameters, installs the listeners and may wait for an Amazon bid before loading; later calls
 * reload the same instance. showAd checks the network, readiness and a memory limit, then posts
 * the MAX show 100 ms later. userRewarded is reset on each show and decides whether onAdHidden
 * grants a fallback reward.
 */
package com.adsdk.android.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import app.ads.AdEventTracker;
import app.ads.AdRevenueTracker;
import app.ads.AmazonBidHelper;
import app.ads.AppNameProvider;
import app.ads.OpenWrapHelper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApplovinRewardedAdHelper extends OxRewardedAdHelper {

    /**
     * Null until the first loadAdInternal and again after destroyAd; every delayed path checks it
     * before use.
     */
    public MaxRewardedAd rewardedAd;
    /**
     * Last ad reported by onAdLoaded, cleared at each load start and on destroy; notifyShowFailure
     * reads its network and waterfall details.
     */
    public MaxAd loadedAd;
    /**
     * Consecutive load failures since the last successful load, used as the backoff exponent.
     */
    public int retryCount;
    /**
     * Main-looper handler for retry posts, so destroyAd can cancel every pending retry in one
     * call.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cleared by the first loadAdInternal, so instance creation and listener setup run only once.
     */
    public boolean firstLoadPending = true;
    /**
     * Written by the MAX reward callback and read in onAdHidden; volatile makes the write visible
     * to whichever thread reads it.
     */
    public volatile boolean userRewarded = false;
    /**
     * Uptime in milliseconds when the last video started, used for the 15 second check in
     * onAdHidden.
     */
    public long videoStartTime = 0;

    public ApplovinRewardedAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void destroyAd() {
        // Destroying and then nulling makes pending Amazon callbacks, retries and delayed shows
        // see null and do nothing.
        if (null != rewardedAd) {
            rewardedAd.destroy();
        }
        rewardedAd = null;
        // Drops queued backoff retries so they cannot reload after teardown.
        mainHandler.removeCallbacksAndMessages(null);
        loadedAd = null;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // Needs a created instance, a MAX-loaded ad and an available network, so a loaded ad still
        // reports not ready while offline.
        return null != rewardedAd && rewardedAd.isReady() && AppNameProvider.isNetworkAvailable(mActivity);
    }

    @Override
    public void loadAdInternal(String placement) {
        super.loadAdInternal(placement);
        // Cleared so a show failure before the next onAdLoaded reports no stale network details.
        loadedAd = null;
        // After setup, a load only reloads the existing instance; if it was destroyed, nothing is
        // loaded.
        if (!firstLoadPending) {
            if (null != rewardedAd) {
                rewardedAd.loadAd();
            }
            return;
        }

        firstLoadPending = false;
        if (null == rewardedAd) {
            rewardedAd = MaxRewardedAd.getInstance(mAdUnitId, mActivity);
            // Stored parameters are applied before the first request so that request carries them.
            applyExtraParameters(rewardedAd);
        }
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                loadedAd = ad;
                // Reset on success so the next failure's backoff starts again at 2 seconds.
                retryCount = 0;
                if (null != mInternalAdListener) {
                    MaxAdWaterfallInfo adWaterfallInfo = ad.getWaterfall();
                    String waterfallTitle = null != adWaterfallInfo ? adWaterfallInfo.getName() : null;
                    // -1 marks that MAX returned no waterfall information, for both size and
                    // latency.
                    int networkSize = null != adWaterfallInfo ? adWaterfallInfo.getNetworkResponses().size() : -1;
                    long loadedLatencyMillis = null != adWaterfallInfo ? adWaterfallInfo.getLatencyMillis() : -1;
                    mInternalAdListener.onAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp), null, ad.getNetworkName(),
                            waterfallTitle, networkSize, loadedLatencyMillis, ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                if (null != mInternalAdListener) {
                    mInternalAdListener.onAdLoadFailed(adUnitId, error.getMessage(), placement, getDuration(mRequestTimestamp));
                }
                // Retries only when reloading is enabled; the flag tells the base class this
                // reload follows a failure.
                if (mReload) {
                    mIsReloadingInLoadFailed = true;
                    retryCount++;
                    // Exponential backoff, capped at 64 seconds
                    long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
                    // For example, the first failure waits 2 s, the third 8 s, and the seventh
                    // still 64 s because the exponent stops at 6.
                    mainHandler.postDelayed(() -> reloadAfterFailure(placement), retryDelay);
                }
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                if (null != mInternalAdListener) {
                    MaxAdWaterfallInfo adWaterfallInfo = ad.getWaterfall();
                    String waterfallTitle = null != adWaterfallInfo ? adWaterfallInfo.getName() : null;
                    int networkSize = null != adWaterfallInfo ? adWaterfallInfo.getNetworkResponses().size() : -1;
                    long loadedLatencyMillis = null != adWaterfallInfo ? adWaterfallInfo.getLatencyMillis() : -1;
                    // Display events use the show placement, not the load placement captured by
                    // this listener.
                    mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement, null, ad.getNetworkName(),
                            waterfallTitle, networkSize, loadedLatencyMillis, ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                if (null != mInternalAdListener) {
                    MaxAdWaterfallInfo adWaterfallInfo = ad.getWaterfall();
                    String waterfallTitle = null != adWaterfallInfo ? adWaterfallInfo.getName() : null;
                    int networkSize = null != adWaterfallInfo ? adWaterfallInfo.getNetworkResponses().size() : -1;
                    mInternalAdListener.onAdDisplayFailed(ad.getAdUnitId(), error.getMessage(), mShowPlacement, null, ad.getNetworkName(),
                            waterfallTitle, networkSize, ad.getCreativeId(), getDuration(mRequestTimestamp));
                }
                // A display failure reloads at once, with no backoff and without touching
                // retryCount.
                if (mReload) {
                    mIsReloadingInDisplayFailed = true;
                    reloadAd(placement);
                }
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                if (null == mInternalAdListener) {
                    return;
                }

                MaxAdWaterfallInfo adWaterfallInfo = ad.getWaterfall();
                String waterfallTitle = null != adWaterfallInfo ? adWaterfallInfo.getName() : null;
                int networkSize = null != adWaterfallInfo ? adWaterfallInfo.getNetworkResponses().size() : -1;
                long loadedLatencyMillis = null != adWaterfallInfo ? adWaterfallInfo.getLatencyMillis() : -1;

                // Fallback reward for shows where MAX never called onUserRewarded before the ad
                // was hidden.
                if (!userRewarded) {
                    String networkName = ad.getNetworkName();
                    // For Google/AdMob, grant the reward only if the video played for at least 15 seconds
                    if (isGoogleOrAdMobNetwork(networkName)) {
                        // Example: a start at uptime 10000 ms and a hide at 24000 gives 14000, so
                        // no reward; a hide at 25000 grants it. videoStartTime is not reset per
                        // show, so it holds the last recorded start, or 0 before any.
                        long elapsedTime = SystemClock.uptimeMillis() - videoStartTime;
                        if (elapsedTime >= TimeUnit.SECONDS.toMillis(15)) {
                            mInternalAdListener.onUserRewarded(new AdReward(), mAdUnitId, mShowPlacement, ad.getNetworkName(),
                                    waterfallTitle, networkSize, ad.getCreativeId(), ad.getRevenue());
                        }
                    } else {
                        // Other networks get a default AdReward with no play-time check.
                        mInternalAdListener.onUserRewarded(new AdReward(), mAdUnitId, mShowPlacement, ad.getNetworkName(),
                                waterfallTitle, networkSize, ad.getCreativeId(), ad.getRevenue());
                    }
                }

                // Sent after any fallback reward, so listeners see the reward before the hide; the
                // duration is measured from the show timestamp.
                mInternalAdListener.onAdHidden(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), waterfallTitle, networkSize,
                        loadedLatencyMillis, ad.getCreativeId(), ad.getRevenue(), getDuration(mShowingTimestamp));
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                if (null != mInternalAdListener) {
                    MaxAdWaterfallInfo adWaterfallInfo = ad.getWaterfall();
                    String waterfallTitle = null != adWaterfallInfo ? adWaterfallInfo.getName() : null;
                    int networkSize = null != adWaterfallInfo ? adWaterfallInfo.getNetworkResponses().size() : -1;
                    mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), waterfallTitle,
                            networkSize, ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onRewardedVideoCompleted(final MaxAd ad) {
                if (null != mInternalAdListener) {
                    mInternalAdListener.onRewardedVideoCompleted();
                }
            }

            @Override
            public void onRewardedVideoStarted(final MaxAd ad) {
                // Recorded before forwarding so the timing holds even without a listener.
                videoStartTime = SystemClock.uptimeMillis();
                if (null != mInternalAdListener) {
                    mInternalAdListener.onRewardedVideoStarted();
                }
            }

            @Override
            public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                // Set before the listener check so the fallback in onAdHidden is skipped even when
                // no listener is attached.
                userRewarded = true;
                if (null == mInternalAdListener) {
                    return;
                }

                // Copies the MAX label and amount into the SDK's own reward type.
                AdReward adReward = new AdReward();
                adReward.setLabel(reward.getLabel());
                adReward.setAmount(reward.getAmount());

                MaxAdWaterfallInfo adWaterfallInfo = ad.getWaterfall();
                String waterfallTitle = null != adWaterfallInfo ? adWaterfallInfo.getName() : null;
                int networkSize = null != adWaterfallInfo ? adWaterfallInfo.getNetworkResponses().size() : -1;
                mInternalAdListener.onUserRewarded(adReward, mAdUnitId, mShowPlacement, ad.getNetworkName(), waterfallTitle,
                        networkSize, ad.getCreativeId(), ad.getRevenue());
            }

            private void reloadAfterFailure(String loadPlacement) {
                // The ad may have been destroyed during the backoff delay.
                if (rewardedAd != null) {
                    reloadAd(loadPlacement);
                }
            }
        });
        // Each paid impression is passed to AdRevenueTracker, tagged with the current show
        // placement.
        rewardedAd.setRevenueListener(this::trackImpression);

        OpenWrapHelper.applyDebugMode(rewardedAd, OxAdSdkManager.getInstance().isDebugEnabled());
        // With Amazon bidding on, the load waits for the bid; success and failure both attach the
        // result as a local extra parameter and then load, so a failed bid still loads.
        if (AmazonBidHelper.isEnabled(mActivity)) {
            AmazonBidHelper.loadBid(OxAdSdkManager.getInstance().getContext(),
                    new AmazonBidHelper.AmazonBidCallback() {
                        @Override
                        public void onFailure(@NonNull AdError adError) {
                            // destroyAd may run before the bid returns.
                            if (rewardedAd != null) {
                                rewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                                rewardedAd.loadAd();
                            }
                        }

                        @Override
                        public void onSuccess(@NonNull DTBAdResponse response) {
                            if (rewardedAd != null) {
                                rewardedAd.setLocalExtraParameter("amazon_ad_response", response);
                                rewardedAd.loadAd();
                            }
                        }
                    });
        } else {
            rewardedAd.loadAd();
        }

    }

    @Override
    public void setExtraParametersForMax(@NonNull String key, @Nullable String value) {
        // Applied to the live instance if there is one, and kept in the map so a later instance
        // receives it through applyExtraParameters.
        if (null != rewardedAd) {
            rewardedAd.setExtraParameter(key, value);
        }
        mMaxExtraParameterMap.put(key, value);
    }

    @Override
    public void showAd() {
        // A null placement shows without a placement name.
        showAd(null);
    }

    @Override
    public void showAd(final String showPlacement) {
        // Order matters: offline reports both events, not ready reports only clientInvokingShowAd,
        // and a memory limit only tracks and reports a display failure.
        if (!AppNameProvider.isNetworkAvailable(mActivity)) {
            clientInvokingShowAd(showPlacement, "Network unavailable");
            notifyShowFailure(showPlacement, "Network unavailable");
            return;
        }
        if (!isReady()) {
            clientInvokingShowAd(showPlacement, "Ad Not Ready");
            return;
        }
        if (OxRemoteConfigHelper.isMemoryLimitReached("rewarded")) {
            AdEventTracker.trackMemoryLimitReached("rewarded", mAdUnitId, showPlacement);
            notifyShowFailure(showPlacement, "Memory limit reached");
            return;
        }

        // Reset before showing so a reward from an earlier show cannot suppress this show's
        // fallback.
        userRewarded = false;
        clientInvokingShowAd(showPlacement, null);
        super.showAd(showPlacement);
        // The no-argument Handler binds to the calling thread's Looper, so showAd must run on a
        // looper thread; the MAX show runs 100 ms after the base class records the show.
        new Handler().postDelayed(() -> showMaxAd(showPlacement), 100);
    }

    private void showMaxAd(String showPlacement) {
        // The ad may be destroyed during the 100 ms delay.
        if (null != rewardedAd) {
            rewardedAd.showAd(showPlacement);
        }
    }

    /**
     * Reuses the instance and its listener, then lets the base class record the new request; it
     * does nothing once destroyed.
     */
    public final void reloadAd(String placement) {
        if (null != rewardedAd) {
            rewardedAd.loadAd();
            super.loadAdInternal(placement);
        }
    }

    public final boolean isGoogleOrAdMobNetwork(String networkName) {
        if (TextUtils.isEmpty(networkName)) return false;
        // Case-insensitive substring match, so "Google AdMob" or "ADMOB" match, while null or
        // empty names never do.
        return networkName.toLowerCase().contains("google") || networkName.toLowerCase().contains("admob");
    }

    private void trackImpression(MaxAd ad) {
        // Uses the placement current when MAX reports revenue, which may differ from the load
        // placement.
        AdRevenueTracker.onMaxAdRevenue(ad, mShowPlacement);
    }

    public final void notifyShowFailure(String showPlacement, String reason) {
        if (null == mInternalAdListener) {
            return;
        }

        // With no loaded ad, the network, waterfall and creative fields are null and networkSize
        // is -1.
        if (null == loadedAd) {
            mInternalAdListener.onAdDisplayFailed(mAdUnitId, reason, showPlacement, null,
                    null, null, -1, /* creativeId= */ null, getDuration(mRequestTimestamp));
        } else {
            MaxAdWaterfallInfo adWaterfallInfo = loadedAd.getWaterfall();
            String waterfallTitle = null != adWaterfallInfo ? adWaterfallInfo.getName() : null;
            int networkSize = null != adWaterfallInfo ? adWaterfallInfo.getNetworkResponses().size() : -1;
            mInternalAdListener.onAdDisplayFailed(mAdUnitId, reason, showPlacement, null,
                    loadedAd.getNetworkName(), waterfallTitle, networkSize, loadedAd.getCreativeId(), getDuration(mRequestTimestamp));
        }
    }

    public void applyExtraParameters(@NonNull MaxRewardedAd maxRewardedAd) {
        // Only called when a new instance is created; an empty map leaves MAX defaults unchanged.
        if (mMaxExtraParameterMap.isEmpty()) return;
        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            maxRewardedAd.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }
}

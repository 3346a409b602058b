package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import app.ads.AdEventTracker;
import app.ads.AdRevenueTracker;

/**
 * AdMob banner ad wrapper that hosts a {@link com.google.android.gms.ads.AdView} within the provided container.
 * It supports both fixed and adaptive sizing and forwards the SDK events to the internal listener.
 */
public class AdMobBannerAdHelper extends OxBannerAdHelper {

    /**
     * The underlying AdMob view. Created during {@link #loadAdInternal(String)} and destroyed in {@link #destroyAd()}.
     */
    public AdView adView;
    /**
     * Kept across reloads. showAd() resumes the view only while this is true, and every newly
     * built view starts paused.
     */
    public boolean autoRefreshEnabled = true;
    /**
     * Written from SDK callbacks and read by isReady() from the caller's thread, hence volatile.
     * It is reset to false at each load start.
     */
    public volatile boolean adLoaded;

    public AdMobBannerAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Returns an anchored adaptive size for the screen width when adaptive sizing is enabled,
     * otherwise the standard banner size.
     */
    public final AdSize createAdSize(Context context) {
        AdSize adSize;
        // A non-Activity context, or mAdaptive set to false, falls back to the fixed
        // AdSize.BANNER.
        if (context instanceof Activity && mAdaptive) {
            Activity activity = (Activity) context;
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;
            float adWidthPixels = outMetrics.widthPixels;

            // Converts pixels to dp for the adaptive API. For example, 1080 px at density 2.75
            // gives 392.7, which is truncated to 392 dp.
            int adWidth = (int) (adWidthPixels / density);
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        } else {
            adSize = AdSize.BANNER;
        }

        return adSize;
    }

    @Override
    public void loadAdInternal(String placementName) {
        // Must run first because it sets mRequestTimestamp, which the load callbacks use to
        // compute durations.
        super.loadAdInternal(placementName);
        adLoaded = false;
        // A new AdView is built for every load, and isReady() stays false until that view's
        // onAdLoaded. The view of an earlier load is destroyed, so it stops refreshing and
        // calling back.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(mActivity);
        // Paused at once so the view does not refresh before showAd() or startAutoRefresh()
        // resumes it.
        pauseAd();

        AdSize adSize = createAdSize(mActivity);
        adView.setAdSize(adSize);
        adView.setAdUnitId(mAdUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();

                // adView is null once destroyAd() has run, so events arriving after destroy are
                // dropped.
                if (mInternalAdListener != null && adView != null) {
                    ResponseInfo responseInfo = adView.getResponseInfo();
                    // getResponseInfo() may return null, in which case networkName is reported as
                    // null.
                    String networkName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;

                    mInternalAdListener.onAdClicked(
                            mAdUnitId,
                            mShowPlacement,
                            null,
                            networkName,
                            null,
                            0,
                            null,
                            0.0
                    );
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adLoaded = false;

                if (mInternalAdListener != null && adView != null) {

                    mInternalAdListener.onAdLoadFailed(
                            mAdUnitId,
                            loadAdError.getMessage(),
                            placementName,
                            getDuration(mRequestTimestamp)
                    );
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();

                if (mInternalAdListener != null && adView != null) {
                    ResponseInfo responseInfo = adView.getResponseInfo();
                    String networkName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;

                    mInternalAdListener.onAdDisplayed(
                            mAdUnitId,
                            mShowPlacement,
                            null,
                            networkName,
                            "",
                            0,
                            0L,
                            null,
                            0.0
                    );
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;

                if (mInternalAdListener != null && adView != null) {
                    ResponseInfo responseInfo = adView.getResponseInfo();
                    String networkName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;

                    mInternalAdListener.onAdLoaded(
                            mAdUnitId,
                            placementName,
                            getDuration(mRequestTimestamp),
                            null,
                            networkName,
                            null,
                            0,
                            0L,
                            null,
                            0.0
                    );
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdOpened();
                }
            }
        });

        // Paid events go directly to AdRevenueTracker, not through mInternalAdListener.
        adView.setOnPaidEventListener(this::onPaidEvent);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Hides the banner and pauses the ad view.
     */
    @Override
    public void hideAd() {
        if (adView == null) {
            return;
        }
        adView.setVisibility(View.GONE);
        // autoRefreshEnabled is left as it is, so a later showAd() resumes refresh if it was on.
        pauseAd();
    }

    /**
     * Destroys the underlying {@link AdView} and clears the reference.
     */
    @Override
    public void destroyAd() {
        // The null check covers destroy without a prior load, and a second destroy.
        if (adView != null) {
            adView.destroy();
        }

        adView = null;
        super.destroyAd();
    }

    @Override
    public void showAd(ViewGroup container) {
        showAd(container, null);
    }

    /**
     * Moves the ad view into the provided container, unless the memory limit is reached.
     *
     * @param container the view container that will host the banner
     * @param placementName the placement name, can be null
     */
    @Override
    public void showAd(ViewGroup container, String placementName) {
        if (adView == null || container == null) {
            clientInvokingShowAd(placementName, "AdView is null or AdContainer is null");
            return;
        }

        // Reported before the memory check, so a refused show still counts as a show call.
        clientInvokingShowAd(placementName, isReady() ? null : "Ad Not Ready");

        if (OxRemoteConfigHelper.isMemoryLimitReached("banner")) {
            AdEventTracker.trackMemoryLimitReached("banner", mAdUnitId, placementName);
            // Returns without resuming, attaching, or reporting trackAdShow.
            return;
        }

        if (autoRefreshEnabled) {
            adView.resume();
        }

        adView.setVisibility(View.VISIBLE);

        // A View can have only one parent, and addView() throws IllegalStateException while it is
        // still attached elsewhere.
        ViewParent oldParent = adView.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(adView);
        }

        // Leaves the banner as the container's only child.
        container.removeAllViews();
        container.addView(adView);
        super.showAd(container, placementName);
    }

    /**
     * Indicates whether the view is ready to be shown.
     *
     * @return true when the {@code AdView} has finished loading
     */
    @Override
    public boolean isReady() {
        return adLoaded;
    }

    /**
     * Disables auto-refresh and pauses the ad view.
     */
    @Override
    public void stopAutoRefresh() {
        autoRefreshEnabled = false;
        pauseAd();
    }

    public final void pauseAd() {
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Enables auto-refresh and resumes the ad view.
     */
    @Override
    public void startAutoRefresh() {
        autoRefreshEnabled = true;
        if (adView != null) {
            adView.resume();
        }
    }

    private void onPaidEvent(AdValue adValue) {
        // Used when the view or its response info is no longer available.
        String adNetworkClass = "unknown";
        if (adView != null && adView.getResponseInfo() != null) {
            adNetworkClass = adView.getResponseInfo().getMediationAdapterClassName();
        }

        // Report the paid event
        AdRevenueTracker.onAdMobRevenue(
                mAdUnitId,
                "banner",
                adNetworkClass,
                adValue,
                mShowPlacement
        );
    }
}

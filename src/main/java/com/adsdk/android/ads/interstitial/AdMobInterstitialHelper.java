/*
 * Wraps the Google Mobile Ads interstitial for the shared interstitial base class. Loads are
 * marshalled onto the UI thread, and each load gets its own callback that stores the loaded ad in
 * the ad field. On success that callback attaches a full-screen callback that reports show, click,
 * failure and dismissal to the internal listener. Failed loads retry with exponential backoff on
 * the main-thread handler. A connectivity monitor cancels pending retries when the network drops
 * and restarts loading when it returns after failures.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.ads.AdEventTracker;
import app.ads.AdRevenueTracker;
import app.ads.AppNameProvider;
import app.ads.ConnectivityMonitor;

import java.util.concurrent.TimeUnit;

public class AdMobInterstitialHelper extends OxInterstitialAdHelper {

    /**
     * Holds the most recently loaded ad; null means nothing is ready to show, and it is cleared on
     * destroy, show failure and dismissal.
     */
    public InterstitialAd ad;
    /**
     * Runs backoff retries; removing all its callbacks cancels any pending retry.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ConnectivityMonitor networkObserver;
    /**
     * Counts load failures since the last success or network-driven reload; it sets the backoff
     * delay and is only incremented while reloading is enabled.
     */
    public int retryCount;

    public AdMobInterstitialHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        networkObserver = new ConnectivityMonitor(activity);
        // The monitor keeps reporting connectivity changes until destroyAd stops it.
        networkObserver.start(this::handleNetworkRecovery);
    }

    @Override
    public void destroyAd() {
        ad = null;
        // Clearing the handler drops any scheduled backoff reload so it cannot fire on a destroyed
        // helper.
        mainHandler.removeCallbacksAndMessages(null);
        networkObserver.stop();
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // A loaded ad alone is not enough; the device must also be online, so this turns false
        // while offline without discarding the ad.
        return ad != null && AppNameProvider.isNetworkAvailable(mActivity);
    }

    @Override
    public void loadAdInternal(String location) {
        if (mActivity == null) return;
        // Loading is posted to the UI thread; with a null activity the request is dropped without
        // any report.
        mActivity.runOnUiThread(() -> loadAdNow(location));
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String location) {
        if (mActivity == null) return;
        mActivity.runOnUiThread(() -> showAdNow(location));
    }

    private void showAdNow(String location) {
        if (!AppNameProvider.isNetworkAvailable(mActivity)) {
            clientInvokingShowAd(location, "Network unavailable");
            notifyListenerOfFailure(location, "Network unavailable");
            return;
        }

        // A missing ad is only reported through clientInvokingShowAd, unlike the offline and
        // memory-limit cases, which also fire onAdDisplayFailed.
        if (!isReady()) {
            clientInvokingShowAd(location, "Ad Not Ready");
            return;
        }

        if (OxRemoteConfigHelper.isMemoryLimitReached("interstitial")) {
            AdEventTracker.trackMemoryLimitReached("interstitial", mAdUnitId, location);
            notifyListenerOfFailure(location, "Memory limit reached");
            return;
        }

        // A null reason marks the show request as accepted.
        clientInvokingShowAd(location, null);
        super.showAd(location);

        // This runs inside runOnUiThread, so the no-argument Handler posts to the main looper;
        // showLoadedAd rechecks the field, so an ad cleared within those 100 ms is not shown.
        new Handler().postDelayed(this::showLoadedAd, 100);
    }

    public final void notifyListenerOfFailure(String location, String errorMessage) {
        if (mInternalAdListener != null) {
            // The network name comes from the loaded ad's mediation adapter class when available,
            // otherwise null.
            String networkName = (ad == null || ad.getResponseInfo() == null) ? null : ad.getResponseInfo().getMediationAdapterClassName();
            mInternalAdListener.onAdDisplayFailed(mAdUnitId, errorMessage, location, null, networkName, null, 0, null, getDuration(mRequestTimestamp));
        }
    }

    private void handleNetworkRecovery(boolean isAvailable) {
        // Going offline only cancels pending retries; retryCount is kept so the recovery branch
        // below still sees the earlier failures.
        if (!isAvailable) {
            mainHandler.removeCallbacksAndMessages(null);
        } else if (retryCount != 0) {
            mainHandler.removeCallbacksAndMessages(null);
            if (mReload) {
                retryCount = 0;
                loadAdInternal(mLoadPlacement);
            }
        }
    }

    private void loadAdNow(String location) {
        super.loadAdInternal(location);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Each request gets a fresh callback bound to this location, so load results and clicks
        // report the placement the load was made for.
        InterstitialAd.load(mActivity, mAdUnitId, adRequest, new AdMobLoadCallback(this, location));
    }

    private void showLoadedAd() {
        if (ad != null) ad.show(mActivity);
    }

    private class AdMobLoadCallback extends InterstitialAdLoadCallback {
        private final AdMobInterstitialHelper helper;
        private final String location;

        AdMobLoadCallback(AdMobInterstitialHelper helper, String location) {
            this.helper = helper;
            this.location = location;
        }

        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            // A success ends the failure streak, so the next failure starts again at a 2 s delay.
            retryCount = 0;
            helper.ad = interstitialAd;
            // The full-screen callback keeps this ad instance, so its display, failure and
            // dismissal reports name this ad's adapter even after the field is cleared.
            helper.ad.setFullScreenContentCallback(new AdMobFullScreenCallback(this, interstitialAd));
            helper.ad.setOnPaidEventListener(this::onPaidEvent);

            if (mInternalAdListener != null) {
                String networkName = interstitialAd.getResponseInfo().getMediationAdapterClassName();
                mInternalAdListener.onAdLoaded(mAdUnitId, location, getDuration(mRequestTimestamp), null, networkName, null, 0, 0, null, 0);
            }
        }

        private void onPaidEvent(AdValue adValue) {
            // Falls back to "unknown" when the field was cleared before the paid event arrived;
            // revenue is attributed to the latest show placement.
            String networkClass = helper.ad != null ? helper.ad.getResponseInfo().getMediationAdapterClassName() : "unknown";
            AdRevenueTracker.onAdMobRevenue(mAdUnitId, "interstitial", networkClass, adValue, mShowPlacement);
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            helper.ad = null;

            if (mInternalAdListener != null) {
                mInternalAdListener.onAdLoadFailed(mAdUnitId, loadAdError.getMessage(), location, getDuration(mRequestTimestamp));
            }

            if (mReload) {
                mIsReloadingInLoadFailed = true;
                retryCount++;
                // Exponential backoff; retrying stops after six failed attempts
                if (retryCount <= 6) {
                    // The delay is 2^retryCount seconds: 2 s after the first failure, 4 s after
                    // the second, up to 64 s after the sixth. A seventh failure schedules nothing
                    // until a success or network recovery resets the count.
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, retryCount));
                    mainHandler.postDelayed(() -> reloadAd(location), delayMillis);
                }
            }
        }

        private void reloadAd(String location) {
            helper.loadAdInternal(location);
        }

        private class AdMobFullScreenCallback extends FullScreenContentCallback {
            private final AdMobLoadCallback loadCallback;
            private final InterstitialAd loadedAd;

            AdMobFullScreenCallback(AdMobLoadCallback loadCallback, InterstitialAd loadedAd) {
                this.loadCallback = loadCallback;
                this.loadedAd = loadedAd;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Reports the latest show placement, not the load location.
                if (loadCallback.helper.mInternalAdListener != null) {
                    String networkName = loadedAd.getResponseInfo().getMediationAdapterClassName();
                    loadCallback.helper.mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement, null, networkName, null, 0, 0, null, 0);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // The ad cannot be shown again, so it no longer counts as ready.
                helper.ad = null;
                if (loadCallback.helper.mInternalAdListener != null) {
                    String networkName = loadedAd.getResponseInfo().getMediationAdapterClassName();
                    loadCallback.helper.mInternalAdListener.onAdDisplayFailed(mAdUnitId, adError.getMessage(), mShowPlacement, null, networkName, null, 0, null, getDuration(mRequestTimestamp));
                }
                // A show failure reloads at once, without backoff, and flags the reload as driven
                // by the display failure.
                if (loadCallback.helper.mReload) {
                    loadCallback.helper.mIsReloadingInDisplayFailed = true;
                    loadCallback.helper.loadAdInternal(loadCallback.location);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (mInternalAdListener != null) {
                    // Reads the current ad field, so networkName is null if that field was cleared.
                    String networkName = ad == null || ad.getResponseInfo() == null ? null : ad.getResponseInfo().getMediationAdapterClassName();
                    // Reports the load location captured by the callback rather than
                    // mShowPlacement, unlike the other full-screen events.
                    mInternalAdListener.onAdClicked(mAdUnitId, loadCallback.location, null, networkName, null, 0, null, 0.0);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                // Dismissal clears the ad so isReady turns false; no reload is started here.
                helper.ad = null;
                if (loadCallback.helper.mInternalAdListener != null) {
                    String networkName = loadedAd.getResponseInfo().getMediationAdapterClassName();
                    // Hidden duration is measured from mShowingTimestamp, not from the load
                    // request.
                    loadCallback.helper.mInternalAdListener.onAdHidden(mAdUnitId, mShowPlacement, null, networkName, null, 0, 0, null, 0, getDuration(mShowingTimestamp));
                }
            }
        }
    }
}

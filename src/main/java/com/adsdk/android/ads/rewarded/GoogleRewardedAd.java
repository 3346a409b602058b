/*
 * Wraps the Google Mobile Ads rewarded format behind the OxRewardedAdHelper contract, reporting
 * each load, show and full-screen event to the base class's mInternalAdListener, which logs,
 * tracks and forwards it. Loads and shows are moved onto the main thread. A load goes through
 * performLoad to RewardedAd.load, and its GoogleAdLoadCallback stores the ad in rewardedAd and
 * attaches a GoogleFullScreenCallback. rewardedAd is the shared readiness state: it is set on load
 * and cleared on load failure, dismissal, show failure and destroyAd. Failed loads retry with
 * backoff on retryHandler, counted in retryCount, and a ConnectivityMonitor restarts loading when
 * the network returns after failures.
 */
package com.adsdk.android.ads.rewarded;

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
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.ads.AdEventTracker;
import app.ads.AdRevenueTracker;
import app.ads.AppNameProvider;
import app.ads.ConnectivityMonitor;

import java.util.concurrent.TimeUnit;

public class GoogleRewardedAd extends OxRewardedAdHelper {

    /**
     * Bound to the main looper, so backoff retries run on the UI thread; only retries are posted
     * here, so clearing it drops nothing else.
     */
    public final Handler retryHandler = new Handler(Looper.getMainLooper());
    public final ConnectivityMonitor networkMonitor;
    public RewardedAd rewardedAd;
    /**
     * Consecutive load failures since the last successful load or reconnect reload;
     * onNetworkChanged ignores reconnects while it is zero.
     */
    public int retryCount;

    public GoogleRewardedAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        // Monitoring starts in the constructor and lasts until destroyAd stops it, so
        // onNetworkChanged can fire before any load.
        networkMonitor = new ConnectivityMonitor(activity);
        networkMonitor.start(this::onNetworkChanged);
    }

    @Override
    public void destroyAd() {
        // Clearing the ad first makes isReady false and turns a pending delayed showRewardedAd
        // into a no-op; pending retries are then dropped so none reloads after destruction.
        rewardedAd = null;
        retryHandler.removeCallbacksAndMessages(null);
        networkMonitor.stop();
        super.destroyAd();
    }


    @Override
    public boolean isReady() {
        // Readiness also needs network at call time, so a loaded ad reads as not ready while
        // offline.
        return rewardedAd != null && AppNameProvider.isNetworkAvailable(mActivity);
    }

    /**
     * The retry, reconnect and show-failure reloads call this directly rather than loadAd, so the
     * reloading flags stay set and their repeated failures are not passed to the public listener
     * again.
     */
    @Override
    public void loadAdInternal(String placement) {
        // Nothing happens without an activity; otherwise the request is posted to the UI thread
        // and runs in performLoad.
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(() -> performLoad(placement));
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String placement) {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(() -> showAdInternal(placement));
    }

    /**
     * Checks run in order: network, readiness, memory limit. The network check comes first because
     * isReady also fails offline, so offline gets its own message. Offline is reported both to
     * clientInvokingShowAd and as a display failure; not-ready goes only to clientInvokingShowAd,
     * where the base appends limitation text; the memory limit skips clientInvokingShowAd and
     * tracks its own event.
     */
    private void showAdInternal(String placement) {
        if (!AppNameProvider.isNetworkAvailable(mActivity)) {
            clientInvokingShowAd(placement, "Network unavailable");
            notifyShowFailed(placement, "Network unavailable");
            return;
        }
        if (!isReady()) {
            clientInvokingShowAd(placement, "Ad Not Ready");
            return;
        }
        if (OxRemoteConfigHelper.isMemoryLimitReached("rewarded")) {
            AdEventTracker.trackMemoryLimitReached("rewarded", mAdUnitId, placement);
            notifyShowFailed(placement, "Memory limit reached");
            return;
        }
        // On success the client-show event carries a null error; super.showAd then starts the
        // helper activity and the 10-second display check and records mShowPlacement before the ad
        // appears.
        clientInvokingShowAd(placement, null);
        super.showAd(placement);
        // The no-argument Handler binds to this thread's looper, the main one since runOnUiThread
        // brought us here; the show runs 100 ms later, and showRewardedAd rechecks rewardedAd
        // because it may have been cleared meanwhile.
        new Handler().postDelayed(this::showRewardedAd, 100);
    }

    /**
     * Going offline drops any pending retry. Coming online does nothing unless a failure is
     * outstanding; then the pending retry is replaced by an immediate reload when mReload allows,
     * and retryCount restarts so later failures back off from 2 seconds again. Example: after
     * three failures a retry waits 2^3 = 8 seconds; reconnecting cancels it and loads at once.
     */
    private void onNetworkChanged(boolean connected) {
        if (!connected) {
            retryHandler.removeCallbacksAndMessages(null);
            return;
        }
        if (retryCount == 0) {
            return;
        }
        retryHandler.removeCallbacksAndMessages(null);
        if (mReload) {
            retryCount = 0;
            loadAdInternal(mLoadPlacement);
        }
    }

    /**
     * super.loadAdInternal runs first so mLoadPlacement, mRequestTimestamp and the load-request
     * event exist before the request whose callbacks measure duration from mRequestTimestamp; each
     * load gets a fresh callback bound to this placement.
     */
    private void performLoad(String placement) {
        super.loadAdInternal(placement);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(mActivity, mAdUnitId, adRequest, new GoogleAdLoadCallback(this, placement));

    }

    private void showRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.show(mActivity, this::onUserEarnedReward);
        }
    }

    /**
     * Amount and type become the AdReward; the network name is the mediation adapter class of the
     * current ad, or null if it was cleared, and the show placement is reported rather than the
     * load one.
     */
    private void onUserEarnedReward(@NonNull RewardItem item) {
        if (mInternalAdListener != null) {
            AdReward reward = new AdReward();
            reward.setAmount(item.getAmount());
            reward.setLabel(item.getType());
            ResponseInfo responseInfo = rewardedAd != null ? rewardedAd.getResponseInfo() : null;
            String networkName = responseInfo != null
                    ? responseInfo.getMediationAdapterClassName() : null;
            mInternalAdListener.onUserRewarded(reward, mAdUnitId, mShowPlacement, networkName,
                    null, 0, null, 0);
        }
    }

    /**
     * Duration here runs from the last load request, not from the show.
     */
    private void notifyShowFailed(String placement, String message) {
        if (mInternalAdListener != null) {
            ResponseInfo responseInfo = rewardedAd == null ? null : rewardedAd.getResponseInfo();
            String networkName = responseInfo == null
                    ? null : responseInfo.getMediationAdapterClassName();
            // Arguments are positional: the message fills the error slot, which the base
            // logs and passes on as the error.
            mInternalAdListener.onAdDisplayFailed(mAdUnitId, message, placement,
                    null, networkName, null, 0, null, getDuration(mRequestTimestamp));
        }
    }

    /**
     * Keeps the owner and the placement of the load that created it; GoogleFullScreenCallback
     * reuses that placement when it reloads after a failed show.
     */
    static class GoogleAdLoadCallback extends RewardedAdLoadCallback {

        private final GoogleRewardedAd owner;
        private final String placement;

        GoogleAdLoadCallback(GoogleRewardedAd owner, String placement) {
            this.owner = owner;
            this.placement = placement;
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            // Clearing first keeps isReady false while the listener runs.
            owner.rewardedAd = null;
            if (owner.mInternalAdListener != null) {
                owner.mInternalAdListener.onAdLoadFailed(
                        owner.mAdUnitId,
                        adError.getMessage(),
                        placement,
                        owner.getDuration(owner.mRequestTimestamp)
                );
            }
            // mIsReloadingInLoadFailed is set after the listener call, so the first failure after
            // a loadAd reaches the public listener and later retry failures are hidden until
            // loadAd resets it.
            if (owner.mReload) {
                owner.mIsReloadingInLoadFailed = true;
                owner.retryCount++;
                // Exponential backoff: 2, 4, ... 64 seconds, at most 6 retries
                if (owner.retryCount <= 6) {
                    long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, owner.retryCount));
                    // The retry goes through loadAdInternal and its UI-thread hop, with the
                    // original placement.
                    owner.retryHandler.postDelayed(() -> reloadAd(placement), delay);
                }
            }
        }

        private void reloadAd(String placement) {
            owner.loadAdInternal(placement);
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            // Zeroing retryCount ends the backoff; reconnects are then ignored until another
            // failure.
            owner.rewardedAd = rewardedAd;
            owner.retryCount = 0;
            // Both callbacks are attached before the listener hears of the load, so a show started
            // from onAdLoaded already has them.
            owner.rewardedAd.setFullScreenContentCallback(new GoogleFullScreenCallback(this, rewardedAd));
            owner.rewardedAd.setOnPaidEventListener(this::onPaidEvent);
            if (owner.mInternalAdListener != null) {
                String networkName = rewardedAd.getResponseInfo().getMediationAdapterClassName();
                owner.mInternalAdListener.onAdLoaded(
                        owner.mAdUnitId, placement, owner.getDuration(owner.mRequestTimestamp),
                        null, networkName, null, 0, 0, null, 0
                );
            }
        }

        /**
         * Paid events can arrive after dismissal has cleared owner.rewardedAd, in which case the
         * network is reported as unknown; revenue is tied to the show placement.
         */
        private void onPaidEvent(AdValue adValue) {
            String networkName = owner.rewardedAd != null
                    ? owner.rewardedAd.getResponseInfo().getMediationAdapterClassName() : "unknown";
            AdRevenueTracker.onAdMobRevenue(owner.mAdUnitId, "rewarded", networkName, adValue, owner.mShowPlacement);
        }
    }

    /**
     * Reaches the owner through the load callback; network names come from the ad captured at load
     * rather than owner.rewardedAd, so they still resolve after that field is cleared.
     */
    static class GoogleFullScreenCallback extends FullScreenContentCallback {

        private final GoogleAdLoadCallback loadCallback;
        private final RewardedAd ad;

        GoogleFullScreenCallback(GoogleAdLoadCallback loadCallback, RewardedAd ad) {
            this.loadCallback = loadCallback;
            this.ad = ad;
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (loadCallback.owner.mInternalAdListener != null) {
                String networkName = ad.getResponseInfo().getMediationAdapterClassName();
                loadCallback.owner.mInternalAdListener.onAdClicked(loadCallback.owner.mAdUnitId, loadCallback.owner.mShowPlacement,
                        null, networkName, null, 0, null, 0);
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Cleared so the used ad is not shown again; no reload starts here. Shown duration is
            // measured from mShowingTimestamp, set when the display was reported.
            loadCallback.owner.rewardedAd = null;
            if (loadCallback.owner.mInternalAdListener != null) {
                String networkName = ad.getResponseInfo().getMediationAdapterClassName();
                loadCallback.owner.mInternalAdListener.onAdHidden(loadCallback.owner.mAdUnitId, loadCallback.owner.mShowPlacement,
                        null, networkName, null, 0, 0, null, 0,
                        loadCallback.owner.getDuration(loadCallback.owner.mShowingTimestamp)
                );
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            // The ad cannot be shown again, so it no longer counts as ready.
            loadCallback.owner.rewardedAd = null;
            if (loadCallback.owner.mInternalAdListener != null) {
                String networkName = ad.getResponseInfo().getMediationAdapterClassName();
                loadCallback.owner.mInternalAdListener.onAdDisplayFailed(
                        loadCallback.owner.mAdUnitId, adError.getMessage(), loadCallback.owner.mShowPlacement,
                        null, networkName, null, 0, null, loadCallback.owner.getDuration(loadCallback.owner.mRequestTimestamp)
                );
            }
            // As with load failures, the flag is set after the listener call, so a display failure
            // after this reload is not reported publicly until loadAd clears it; the reload uses
            // the load placement.
            if (loadCallback.owner.mReload) {
                loadCallback.owner.mIsReloadingInDisplayFailed = true;
                loadCallback.owner.loadAdInternal(loadCallback.placement);
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // This report is what makes the base cancel its 10-second check and close the helper
            // activity.
            if (loadCallback.owner.mInternalAdListener != null) {
                String networkName = ad.getResponseInfo().getMediationAdapterClassName();
                loadCallback.owner.mInternalAdListener.onAdDisplayed(loadCallback.owner.mAdUnitId, loadCallback.owner.mShowPlacement,
                        null, networkName, null, 0, 0, null, 0);
            }
        }
    }
}

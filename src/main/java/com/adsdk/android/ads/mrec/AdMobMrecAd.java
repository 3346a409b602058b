/*
 * Loads and shows a single AdMob medium-rectangle view, which is rebuilt on each load and moved
 * into whatever container the caller passes to showAd. loadAdInternal creates the view paused and
 * wires an AdListener that turns AdMob callbacks into calls on the inherited mInternalAdListener,
 * then starts the request. onAdLoaded sets isReady, which showAd reports as a limitation but does
 * not block on. showAd, hideAd, startAutoRefresh and stopAutoRefresh share the autoRefresh flag
 * and drive refresh through resume and pause on the view. destroyAd releases the view and clears
 * base-class state, so a later showAd reports a null view and returns.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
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
 * Wrapper that loads and shows an AdMob MREC ad.
 */

public class AdMobMrecAd extends OxMrecAdHelper {

    /**
     * When false, showAd leaves the view paused; hideAd and stopAutoRefresh pause it either way.
     */
    private boolean autoRefresh = true;

    /**
     * The one live view. Each load replaces it and destroyAd sets it to null. The listener
     * callbacks and the paid-event handler read this field when they run, so they see whichever
     * view is current at that moment.
     */
    private AdView adView;


    /**
     * Set false at the start of every load and on load failure, and true only in onAdLoaded. It is
     * volatile, so a read through isReady sees the latest write.
     */
    private volatile boolean isReady;



    public AdMobMrecAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void destroyAd() {
        // The view is destroyed before super clears the client listener and status. After this,
        // showAd finds a null view and only reports the attempt.
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return isReady;
    }

    @Override
    public void loadAdInternal(String placement) {
        // Called first because super records mRequestTimestamp, the start time that the
        // load-result callbacks below measure their duration from.
        super.loadAdInternal(placement);
        // Cleared before the new request, so showAd reports "Ad Not Ready" until this load
        // succeeds.
        isReady = false;
        // A new AdView on every load, the earlier one destroyed. The listener below captures this
        // load's placement for load-result reports.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(mActivity);
        // Keep paused until shown
        pauseAdView();
        // Ad size
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(mAdUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // The adView check drops callbacks that arrive after destroyAd. When a response
                // exists, its mediation adapter class name is passed in the network-name slot.
                if (mInternalAdListener!=null&& adView!=null){
                    ResponseInfo responseInfo = adView.getResponseInfo();
                    String adapterClassName = null;
                    if (responseInfo!=null){
                        adapterClassName=responseInfo.getMediationAdapterClassName();
                    }
                    // A click is reported as onAdClicked, with the placement of the latest show.
                    mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement,null,adapterClassName,null,0,null,0d);
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                isReady = false;
                if (mInternalAdListener!=null&& adView!=null){
                    // Reports the placement captured at this load rather than mShowPlacement,
                    // together with the elapsed load time.
                    mInternalAdListener.onAdLoadFailed(mAdUnitId,loadAdError.getMessage(),placement,getDuration(mRequestTimestamp));
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (mInternalAdListener!=null&& adView!=null){
                    ResponseInfo responseInfo = adView.getResponseInfo();
                    String adapterClassName = null;
                    if (responseInfo!=null){
                        adapterClassName=responseInfo.getMediationAdapterClassName();
                    }
                    // Each impression is reported as a display with the latest show placement. The
                    // size, waterfall, latency and revenue arguments are passed as empty, null or
                    // zero.
                    mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement,null,adapterClassName,"",0,0,null,0d);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Set before notifying, so a listener that calls showAd from onAdLoaded sees the
                // ad as ready.
                isReady = true;
                if (mInternalAdListener!=null&& adView!=null){
                    ResponseInfo responseInfo = adView.getResponseInfo();
                    String adapterClassName = null;
                    if (responseInfo!=null){
                        adapterClassName=responseInfo.getMediationAdapterClassName();
                    }
                    mInternalAdListener.onAdLoaded(mAdUnitId,placement,getDuration(mRequestTimestamp),null,adapterClassName,null,0,0,null,0);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (mInternalAdListener!=null){
                    mInternalAdListener.onAdOpened();
                }
            }
        });
        // Paid events go to reportPaidEvent, which reads the adapter name from the current view's
        // response.
        adView.setOnPaidEventListener(this::reportPaidEvent);
        // Load ads
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        showAd(adContainer,null);
    }

    @Override
    public void showAd(ViewGroup adContainer, String adPlacement) {
        if (adView == null || adContainer==null) {
            clientInvokingShowAd(adPlacement,"AdView is null or AdContainer is null");
            return;
        }
        // A not-ready ad is not refused: the view is still attached and super.showAd still runs,
        // and only the reason is reported.
        final String adLimitation = isReady() ? null : "Ad Not Ready";
        clientInvokingShowAd(adPlacement, adLimitation);
        // Over the MREC memory limit, the show has already been reported above, but the view is
        // neither resumed nor attached.
        if (OxRemoteConfigHelper.isMemoryLimitReached("mrec")) {
            AdEventTracker.trackMemoryLimitReached("mrec", mAdUnitId, adPlacement);
            return;

        }
        // With autoRefresh off, the view stays paused, as loadAdInternal, hideAd or
        // stopAutoRefresh left it.
        if (autoRefresh) {
            adView.resume();
        }
        adView.setVisibility(View.VISIBLE);
        // Remove banner from its parent
        final ViewParent adViewParent = adView.getParent();
        // addView below throws if the view still has a parent, so a view that was shown earlier in
        // another container must be detached first.
        if (adViewParent instanceof ViewGroup) {
            ((ViewGroup) adViewParent).removeView(adView);
        }
        // Add banner back into container
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // super.showAd stores mShowPlacement, which later impression, click and paid-event reports
        // use.
        super.showAd(adContainer,adPlacement);
    }

    @Override
    public void hideAd() {
        // Hides with GONE and pauses whatever the autoRefresh setting is. A later showAd resumes
        // the view only if autoRefresh is on.
        View adView = this.adView;
        if (adView == null) {
            return;
        }
        adView.setVisibility(View.GONE);
        pauseAdView();
    }

    @Override
    public void startAutoRefresh() {
        // Resumes at once, even if the view is currently hidden.
        autoRefresh = true;
        AdView adView = this.adView;
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void stopAutoRefresh() {
        autoRefresh = false;
        pauseAdView();
    }

    private void reportPaidEvent(AdValue adValue) {
        // Falls back to "unknown" when there is no view or no response. The revenue is attributed
        // to the placement of the latest show.
        String adapterClassName = "unknown";
        AdView adView = this.adView;
        if (adView != null && adView.getResponseInfo() != null) {
            adapterClassName = adView.getResponseInfo().getMediationAdapterClassName();
        }
        AdRevenueTracker.onAdMobRevenue(mAdUnitId, "banner", adapterClassName, adValue, mShowPlacement);

    }

    private void pauseAdView() {
        // Checks for null, so it can run before any load or after destroyAd.
        AdView adView = this.adView;
        if (adView != null) {
            adView.pause();
        }
    }

}

/*
 * Loads and shows an AppLovin MAX MREC view, which is rebuilt on each load and moved into the
 * container passed to showAd. loadAdInternal builds the view and copies the stored extra
 * parameters onto it. It then wires a listener that forwards MAX events to the inherited
 * mInternalAdListener and sizes the view to 300x250 dp. Finally it either loads directly or first
 * asks AmazonBidHelper for a bid and loads once that bid succeeds or fails. The autoRefresh flag,
 * set by startAutoRefresh and stopAutoRefresh, decides whether loadMaxAdView and showAd leave
 * refresh running; hideAd stops refresh without changing the flag.
 */
package com.adsdk.android.ads.mrec;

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
 * Wrapper that loads and shows an AppLovin MAX MREC ad.
 */

public class MaxMrecAd extends OxMrecAdHelper {


    /**
     * Kept across loads. Each rebuilt view starts without an earlier stop, so loadMaxAdView stops
     * refresh on it again when this is false.
     */
    private boolean autoRefresh = true;
    private MaxAdView maxAdView;


    /**
     * False from the start of each load until onAdLoaded, and set false again when a load fails.
     */
    private volatile boolean isReady;

    public MaxMrecAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void startAutoRefresh() {
        autoRefresh = true;
        MaxAdView localAdView = maxAdView;
        if (localAdView != null) {
            localAdView.startAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        autoRefresh = false;
        disableAutoRefresh();
    }

    @Override
    public void setExtraParametersForMax(@NonNull String key, @Nullable String value) {
        // Writes to the current view, if there is one, and to the map that applyExtraParameters
        // copies onto every later view, so the value survives the next reload.
        if (maxAdView != null) {
            maxAdView.setExtraParameter(key, value);
        }
        mMaxExtraParameterMap.put(key, value);
    }

    @Override
    public void destroyAd() {
        // Reads the field once and then clears it. super then drops the client listener and resets
        // the status, so a later showAd finds a null view.
        MaxAdView localAdView = maxAdView;
        if (localAdView != null) {
            localAdView.destroy();
        }
        maxAdView = null;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return isReady;
    }

    @Override
    public void loadAdInternal(String placement) {
        // super records mRequestTimestamp, which the load callbacks use to compute the load
        // duration.
        super.loadAdInternal(placement);
        // Reset before the new view is built, so showAd reports not-ready until this load
        // finishes.
        isReady = false;
        // A new view on every load, the earlier one destroyed; the stored extra parameters are
        // applied to it before any load starts.
        if (maxAdView != null) {
            maxAdView.destroy();
        }
        maxAdView = new MaxAdView(mAdUnitId, MaxAdFormat.MREC, mActivity);
        // Apply any additional params
        applyExtraParameters(maxAdView);
        
        maxAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(final MaxAd ad) {
                if (mInternalAdListener!=null){
                    // Expand and collapse reach the client through onAdExpanded and onAdCollapsed.
                    mInternalAdListener.onAdExpanded();
                }
            }

            @Override
            public void onAdCollapsed(final MaxAd ad) {
                if (mInternalAdListener!=null){
                    mInternalAdListener.onAdCollapsed();
                }
            }

            @Override
            public void onAdLoaded(final MaxAd ad) {
                // Set before notifying, so a listener that shows the ad from onAdLoaded sees it as
                // ready.
                isReady = true;
                if (mInternalAdListener!=null){
                    // The waterfall name stays null and the count and latency stay -1 when MAX
                    // returns no waterfall. The size, network, creative id and revenue come
                    // straight from the ad.
                    MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                    String waterfallInfoName =null;
                    int networkResponseSize = -1;
                    long waterfallInfoLatencyMillis = -1;
                    if (waterfall!=null){
                        waterfallInfoName = waterfall.getName();
                        networkResponseSize = waterfall.getNetworkResponses().size();
                        waterfallInfoLatencyMillis = waterfall.getLatencyMillis();
                    }
                    // Reports the placement captured by this load's listener. The helper's
                    // onAdLoaded also stores the network name and creative id that the next show
                    // report uses.
                    mInternalAdListener.onAdLoaded(mAdUnitId,placement,
                            getDuration(mRequestTimestamp),
                            ad.getSize().toString(),
                            ad.getNetworkName(),waterfallInfoName,
                            networkResponseSize,
                            waterfallInfoLatencyMillis,
                            ad.getCreativeId(),
                            ad.getRevenue());
                }

            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                isReady = false;
                if (mInternalAdListener!=null){
                    // Passes the unit id that MAX reports, with the placement of this load.
                    mInternalAdListener.onAdLoadFailed(adUnitId, error.getMessage(),placement,getDuration(mRequestTimestamp));
                }
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                if (mInternalAdListener!=null){
                    MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                    String waterfallInfoName =null;
                    int networkResponseSize = -1;
                    if (waterfall!=null){
                        waterfallInfoName = waterfall.getName();
                        networkResponseSize = waterfall.getNetworkResponses().size();
                    }
                    // A click is reported as onAdClicked, with the placement of the latest show.
                    mInternalAdListener.onAdClicked(mAdUnitId,mShowPlacement,ad.getSize().toString(),ad.getNetworkName(),waterfallInfoName,networkResponseSize,ad.getCreativeId(),ad.getRevenue());
                }
            }

            @Override
            public void onAdHidden(final MaxAd ad) {

            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {

            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {

                if (mInternalAdListener!=null){
                    MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                    String waterfallInfoName =null;
                    int networkResponseSize = -1;
                    long waterfallInfoLatencyMillis = -1;
                    if (waterfall!=null){
                        waterfallInfoName = waterfall.getName();
                        networkResponseSize = waterfall.getNetworkResponses().size();
                        waterfallInfoLatencyMillis = waterfall.getLatencyMillis();
                    }
                    // Displays and clicks carry the placement from the most recent showAd, not the
                    // load placement.
                    mInternalAdListener.onAdDisplayed(mAdUnitId,mShowPlacement,ad.getSize().toString(),ad.getNetworkName(),waterfallInfoName,networkResponseSize,waterfallInfoLatencyMillis,ad.getCreativeId(),ad.getRevenue());
                }
            }
        });
        // Revenue listener
        maxAdView.setRevenueListener(this::reportRevenue);
        // MREC size 300x250 dp
        int widthPx = AppLovinSdkUtils.dpToPx(mActivity, 300);
        int heightPx =  AppLovinSdkUtils.dpToPx(mActivity, 250);
        // Fixed layout params make the view ask any container for exactly that pixel size.
        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
        //set placement
        if (!TextUtils.isEmpty(placement)) {
            // A null or empty placement leaves the MAX placement unset.
            maxAdView.setPlacement(placement);
        }
        // debug mode for open bid

        OpenWrapHelper.applyDebugMode(maxAdView, OxAdSdkManager.getInstance().isDebugEnabled());

        // With Amazon bidding enabled, the MAX load waits for the bid callback. Either outcome is
        // attached as a local extra parameter under its own key before the load starts. If
        // destroyAd has set the view to null by then, the callback does nothing.
        if (AmazonBidHelper.isEnabled(mActivity)) {

            AmazonBidHelper.loadBid(OxAdSdkManager.getInstance().getContext(), new AmazonBidHelper.AmazonBidCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                    if (maxAdView != null) {
                        maxAdView.setLocalExtraParameter("amazon_ad_error", adError);
                        loadMaxAdView();
                    }
                }

                @Override
                public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                    if (maxAdView != null) {
                        maxAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                        loadMaxAdView();
                    }
                }
            });
        } else {
            // No bid step, so the load starts right away.
            loadMaxAdView();
        }
    }


    @Override
    public void showAd(ViewGroup adContainer) {
        showAd(adContainer,null);
    }

    @Override
    public void showAd(ViewGroup adContainer, String adPlacement) {
        // Reads the field once, so every check and call below uses the same view.
        MaxAdView localAdView = maxAdView;
        if (localAdView == null || adContainer==null) {
            clientInvokingShowAd(adPlacement,"AdView is null or AdContainer is null");
            return;
        }

        // A not-ready ad is still attached; only the reason is reported.
        final String adLimitation = isReady() ? null : "Ad Not Ready";
        clientInvokingShowAd(adPlacement, adLimitation);
        // Over the MREC memory limit, the show has already been reported, but the view is neither
        // refreshed nor attached.
        if (OxRemoteConfigHelper.isMemoryLimitReached("mrec")) {
            AdEventTracker.trackMemoryLimitReached("mrec", mAdUnitId, adPlacement);
            return;
        }
        // Refresh restarts only when the client has not turned it off. hideAd stops refresh
        // without clearing the flag, so a show after a hide restarts it.
        if (autoRefresh) {
            localAdView.startAutoRefresh();
        }
        localAdView.setVisibility(View.VISIBLE);
        // Remove banner from its parent
        final ViewParent adViewParent = localAdView.getParent();
        // addView below throws if the view still has a parent, so a view shown earlier elsewhere
        // must be detached first.
        if (adViewParent instanceof ViewGroup) {
            ((ViewGroup) adViewParent).removeView(localAdView);
        }
        // Add banner back into container
        adContainer.removeAllViews();
        adContainer.addView(localAdView);
        // super.showAd stores mShowPlacement, which later display, click and revenue reports use.
        super.showAd(adContainer, adPlacement);
    }

    @Override
    public void hideAd() {
        MaxAdView localAdView = maxAdView;
        if (localAdView == null) {
            return;
        }
        // A hidden view stops refreshing, and autoRefresh is left unchanged so the next showAd can
        // restart refresh.
        localAdView.setVisibility(View.GONE);
        disableAutoRefresh();
    }

    // Copies the stored extra parameters onto the view
    private void applyExtraParameters(@NonNull MaxAdView localAdView) {
        if (mMaxExtraParameterMap.isEmpty()) {
            return;
        }
        // Every stored pair is set on the new view before any load starts, including the
        // Amazon-delayed one.
        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            localAdView.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }

    // Load max ad view
    private void loadMaxAdView() {
        // Re-applies the client's stop to the freshly built view before it loads.
        if (!autoRefresh) {
            disableAutoRefresh();
        }
        // Uses the field rather than a captured view; the Amazon callbacks check the field for
        // null before calling here.
        maxAdView.loadAd();
    }

    // Disables automatic refreshing
    private void disableAutoRefresh() {
        // Does nothing when no view exists; stopAutoRefresh and hideAd may run before any load.
        MaxAdView localAdView = maxAdView;
        if (localAdView != null) {
            // This parameter is set on the view each time but is not stored in
            // mMaxExtraParameterMap, so only the current view carries it.
            localAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            localAdView.stopAutoRefresh();
        }
    }

    // Reports MAX ad revenue
    private void reportRevenue(final MaxAd maxAd) {
        // Revenue is attributed to the placement of the latest showAd.
        AdRevenueTracker.onMaxAdRevenue(maxAd, mShowPlacement);
    }
}

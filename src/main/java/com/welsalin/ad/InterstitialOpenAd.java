/*
 * Uses an OxInterstitialAdHelper interstitial as an app-open ad. The constructor builds the helper
 * with reload after failure and starts loading. onAdAllowed either reports that no ad is ready, or
 * lays an optional loading overlay over the window, shows the ad after one second and removes the
 * overlay half a second later. adPlaying is set when the show is scheduled and cleared when the ad
 * closes or fails to display, and both of those paths load the next ad.
 */
package com.welsalin.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adsdk.android.ads.interstitial.InterstitialAdListener;
import com.adsdk.android.ads.interstitial.OxInterstitialAdHelper;
import com.welsalin.utils.AdCallBridge;

public class InterstitialOpenAd extends OpenAd {
    private final OxInterstitialAdHelper interstitialHelper;

    public InterstitialOpenAd(Activity activity, String adId) {
        super(activity);

        log("max id:" + adId);

        interstitialHelper = OxInterstitialAdHelper.createAd(activity, adId);
        interstitialHelper.setReloadAfterFailed(true);
        interstitialHelper.setAdListener(adListener);

        loadInterstitial();
    }

    private void showInterstitial() {
        interstitialHelper.showAd("openAd");
    }

    private static void removeLoadingView(View view) {
        if (view != null) {
            ViewGroup parent = (ViewGroup)view.getParent();
            parent.removeView(view);
        }
    }

    private void loadInterstitial() {
        log("loadAd");
        interstitialHelper.loadAd();
    }

    private View showLoadingView() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return null;
        }
        // The overlay layout comes from the openad.loading meta-data entry, and a result of 0
        // means no overlay is shown.
        int resId = getMetaDataInt(activity, "openad.loading");
        if (resId == 0) {
            return null;
        }

        // Any Throwable from inflating or attaching the overlay makes this return null, so showing
        // the ad still goes ahead.
        try {
            View contentView = LayoutInflater.from(activity).inflate(resId, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(contentView, lp);
            return contentView;
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    protected void onAdAllowed() {
        if (interstitialHelper == null) {
            // not init yet
            log("not initialized yet");
            return;
        }

        if (!interstitialHelper.isReady()) {
            // AD not ready
            log("AD not ready");
            // The miss is reported with placement openAd, the same placement showAd uses.
            interstitialHelper.onClientShowingLimitation("openAd", "Ad Not Ready");
            return;
        }


        View loadingView = showLoadingView();

        // The ad is shown at 1000 ms and the overlay removed at 1500 ms, so the overlay stays up
        // 500 ms after the show call; removeLoadingView ignores null.
        mainHandler.postDelayed(this::showInterstitial, 1000L);
        mainHandler.postDelayed(() -> removeLoadingView(loadingView), 1500L);
        adPlaying = true;
    }

    // listener
    private InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded() {
            log("onAdLoaded");
        }

        @Override
        public void onAdLoadFailed(String adUnitId, String error) {
            log("onAdFailedToLoad:" + error);
        }

        @Override
        public void onAdDisplayed() {
            log("onAdDisplayed");
        }

        @Override
        public void onAdDisplayFailed(String adUnitId, String error) {
            log("onAdDisplayFailed:" + error);
            adPlaying = false;
            loadInterstitial();
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");
            adPlaying = false;
            // Only a normal close notifies AdCallBridge, while a display failure just resets
            // adPlaying and reloads.
            AdCallBridge.SendOpenAdClosed();
            loadInterstitial();
        }
    };
}

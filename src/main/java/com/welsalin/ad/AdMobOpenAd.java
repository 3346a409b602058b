/*
 * Loads and shows an AdMob app-open ad for the activity in activityRef, keeping at most one loaded
 * ad and loading a new one after four hours. Loading starts in the constructor. loadCallback
 * stores the ad and its load time, or schedules up to three delayed retries, and onAdAllowed shows
 * the stored ad through fullScreenCallback. Both dismissal and a failed show clear the ad and
 * start the next load, and dismissal also notifies AdCallBridge.
 */
package com.welsalin.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.welsalin.utils.AdCallBridge;

public class AdMobOpenAd extends OpenAd {
    private final String adUnitId;
    private AppOpenAd appOpenAd;
    private boolean loading;
    private int retryCount;
    private long loadedTime;
    private boolean showing;

    public AdMobOpenAd(Activity activity, String adId) {
        super(activity);
        adUnitId = adId;
        loadAd();
    }

    private void retryLoad() {
        loadAd();
    }

    private boolean isExpired() {
        // 4 * 3600 * 1000 is 14,400,000 ms, four hours, which fits in an int; while loadedTime is
        // still 0 this is true, but loadAd and onAdAllowed check appOpenAd for null first.
        return System.currentTimeMillis() - loadedTime >= 4 * 3600 * 1000;
    }

    private void loadAd() {
        log("loadAd");
        Context context = activityRef.get();
        if (context == null) {
            return;
        }

        if (appOpenAd != null) {
            if (!isExpired()) {
                log("already loaded");
                return;
            }
        }

        // The loading flag stops a second request while one is in flight, and both load callbacks
        // clear it.
        if (loading) {
            log("Still in loading, ignore");
            return;
        }
        loading = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(context, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    @Override
    protected void onBackground() {
        super.onBackground();
        // If the app goes to the background while the ad is on screen, the process is killed.
        if (showing) {
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    protected void onAdAllowed() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        if (appOpenAd == null) {
            // AD not ready
            return;
        }
        if (isExpired()) {
            // A stale ad is not shown: loadAd replaces it
            loadAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(fullScreenCallback);
        appOpenAd.show(activity);
    }

    private final AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull AppOpenAd ad) {
            log("onAdLoaded");
            loading = false;
            retryCount = 0;
            appOpenAd = ad;
            loadedTime = System.currentTimeMillis();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError error) {
            log("onAdFailedToLoad:" + error);
            loading = false;
            // Because of the post-increment, failures one to three retry after 10, 20 and 30
            // seconds, and the fourth sees retryCount 3 and stops; only a successful load resets
            // the count.
            if (retryCount++ < 3) {
                mainHandler.postDelayed(AdMobOpenAd.this::retryLoad, retryCount * 10L * 1000);
            }
        }
    };

    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            log("onAdDismissedFullScreenContent");
            showing = false;
            appOpenAd = null;
            AdCallBridge.SendOpenAdClosed();
            AdMobOpenAd.this.loadAd();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            log("onAdFailedToShowFullScreenContent:" + adError);
            showing = false;
            appOpenAd = null;
            AdMobOpenAd.this.loadAd();
        }

        @Override
        public void onAdImpression() {
            log("onAdImpression");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            log("onAdShowedFullScreenContent");
            showing = true;
        }
    };
}

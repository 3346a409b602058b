// Part of the stand-in for AppLovin MAX's full-screen ads (the MAX SDK is not served here): the
// load and show that MaxInterstitialAd and MaxRewardedAd share, each callback posted to the main
// looper.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    static final String TAG = "AppLovinSdk";
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    final String adUnitId;
    final MaxAdFormat format;
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    private volatile MaxAd loaded;
    volatile boolean destroyed;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Extra parameters are only logged here and then dropped, unlike the MAX SDK, which passes
     * them on with its ad requests; setLocalExtraParameter below does the same.
     */
    public void setExtraParameter(String key, String value) {
        Log.i(TAG, format + " " + adUnitId + " setExtraParameter " + key + "=" + value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        Log.i(TAG, format + " " + adUnitId + " setLocalExtraParameter " + key + "=" + value);
    }

    public void loadAd() {
        Log.i(TAG, format + " " + adUnitId + " loadAd");
        // The load's outcome is whatever MaxAd's setters set, not a network answer as in the MAX
        // SDK.
        MaxError error = MaxAd.loadError(adUnitId);
        MaxAd ad = error == null ? new MaxAd(adUnitId, format) : null;
        deliver(() -> {
            if (error != null) {
                Log.i(TAG, format + " " + adUnitId + " onAdLoadFailed " + error);
                listener.onAdLoadFailed(adUnitId, error);
            } else {
                loaded = ad;
                Log.i(TAG, "onAdLoaded " + ad);
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return loaded != null && !destroyed;
    }

    public void showAd(String placement) {
        Log.i(TAG, format + " " + adUnitId + " showAd " + placement);
        MaxAd shown = loaded;
        loaded = null;
        if (shown == null || destroyed) {
            MaxAd none = new MaxAd(adUnitId, format).withPlacement(placement);
            deliver(() -> listener.onAdDisplayFailed(none, new MaxError(-1, "Ad not ready")));
            return;
        }
        MaxAd ad = shown.withPlacement(placement);
        deliver(() -> {
            Log.i(TAG, "onAdDisplayed " + ad);
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                Log.i(TAG, "onAdRevenuePaid " + ad);
                revenueListener.onAdRevenuePaid(ad);
            }
            onShowing(ad);
        });
        deliver(() -> {
            onClosing(ad);
            Log.i(TAG, "onAdHidden " + ad);
            listener.onAdHidden(ad);
        }, MaxAd.getShowMillis());
    }

    public void destroy() {
        Log.i(TAG, format + " " + adUnitId + " destroy");
        destroyed = true;
        loaded = null;
    }

    /** After the ad is displayed. */
    void onShowing(MaxAd ad) {
    }

    /** Just before the ad is hidden. */
    void onClosing(MaxAd ad) {
    }

    private void deliver(Runnable callback) {
        deliver(callback, 0);
    }

    private void deliver(Runnable callback, long delayMillis) {
        MAIN.postDelayed(() -> {
            if (!destroyed && listener != null) {
                callback.run();
            }
        }, delayMillis);
    }
}

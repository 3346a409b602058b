package com.adsdk.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.util.OxRemoteConfigHelper;

import app.ads.AdEventTracker;
import app.ads.AdLtvTracker;
import app.ads.AdMobSdk;
import app.ads.AdSdkApi;
import app.ads.AppLovinAdSdk;
import app.ads.SdkLog;

/**
 * The facade every part calls. Mediation platform 0 is AppLovin MAX (AppLovinAdSdk), 1 is AdMob
 * (AdMobSdk); the platform chosen by initialize(context, platform, ...) or
 * switchMediationPlatform is saved and kept across runs, and the default platform applies while
 * none was chosen.
 */
public class OxAdSdkManager {
    public static volatile OxAdSdkManager instance;
    private Context context;
    private int mediationPlatform = -1;
    private int defaultMediationPlatform = 0;
    private boolean debugEnabled;
    private boolean logTaEvent;
    @Nullable
    private AdEventCallback adEventCallback;

    public static OxAdSdkManager getInstance() {
        if (instance == null) {
            synchronized (OxAdSdkManager.class) {
                if (instance == null) {
                    instance = new OxAdSdkManager();
                }
            }
        }
        return instance;
    }

    @Nullable
    public Context getContext() {
        return context;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("ox_ad_sdk", Context.MODE_PRIVATE);
    }

    private static AdSdkApi sdk(int platform) {
        return platform == 1 ? AdMobSdk.getInstance() : AppLovinAdSdk.getInstance();
    }

    private AdSdkApi activeSdk() {
        return sdk(getMediationPlatform(context));
    }

    /** Initializes the saved platform, or the default one while none was chosen. */
    public void initialize(@NonNull Context context, @Nullable OnSdkInitializationListener listener) {
        start(context, getMediationPlatform(context), false, listener);
    }

    /** Initializes the given platform and saves it as chosen. */
    public void initialize(@NonNull Context context, int platform, @Nullable OnSdkInitializationListener listener) {
        start(context, platform, true, listener);
    }

    private void start(Context context, int platform, boolean chosen, OnSdkInitializationListener listener) {
        this.context = context.getApplicationContext();
        mediationPlatform = platform;
        if (chosen) {
            preferences(context).edit().putInt("mediation_platform", platform).apply();
        }
        SdkLog.logInfo("initialize mediation platform " + platform);
        sdk(platform).initialize(this.context, listener);
    }

    public boolean isSdkInitialed() {
        return activeSdk().isSdkInitialed();
    }

    public int getMediationPlatform(@Nullable Context context) {
        if (mediationPlatform >= 0) return mediationPlatform;
        return context == null ? defaultMediationPlatform : preferences(context).getInt("mediation_platform", defaultMediationPlatform);
    }

    public void setDefaultMediationPlatform(int platform) {
        defaultMediationPlatform = platform;
    }

    /** Saves the platform for this and later runs and initializes it. */
    public void switchMediationPlatform(@NonNull Context context, int platform, @Nullable OnSdkInitializationListener listener) {
        SdkLog.logInfo("switch mediation platform " + getMediationPlatform(context) + " -> " + platform);
        initialize(context, platform, listener);
    }

    public void enableDebug(boolean enable) {
        debugEnabled = enable;
        SdkLog.setLoggingEnabled(enable);
        activeSdk().enableDebug(enable);
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public String getSdkVersion() {
        return activeSdk().getSdkVersion();
    }

    public void setExtraParameter(Context context, String key, String value) {
        activeSdk().setExtraParameter(context, key, value);
    }

    public void setGameLevel(Context context, int level) {
        activeSdk().setGameLevel(context, level);
    }

    public void setUserId(Context context, String userId) {
        activeSdk().setUserId(context, userId);
    }

    public void setMute(Context context, boolean mute) {
        activeSdk().setMute(context, mute);
    }

    public void setHasUserConsent(boolean consent, Context context) {
        SdkLog.logInfo("setHasUserConsent " + consent);
        activeSdk().setHasUserConsent(consent, context);
    }

    public void showMediationDebugger(Activity activity) {
        activeSdk().showMediationDebugger(activity);
    }

    @Nullable
    public AdEventCallback getAdEventCallback() {
        return adEventCallback;
    }

    public void setAdEventCallback(@Nullable AdEventCallback callback) {
        adEventCallback = callback;
    }

    /** Tracks an event of the app's own like the SDK's events: the callback and Adjust. */
    public void trackEvent(@NonNull String eventName, @Nullable Bundle bundle) {
        AdEventTracker.logEvent(eventName, bundle);
    }

    public void setIsLogTaEvent(boolean logTaEvent) {
        this.logTaEvent = logTaEvent;
    }

    public boolean isLogTaEvent() {
        return logTaEvent;
    }

    /** How often the game should report the event of that index, from remote config (default 1). */
    public int getFrequencyOfEvent(int eventIndex) {
        return OxRemoteConfigHelper.getInt("event_frequency_" + eventIndex, 1);
    }

    /** Lifetime ad value in USD. */
    public double getLtAdValue() {
        return context == null ? 0 : AdLtvTracker.getAdLtv(context);
    }

    /** Unity has fetched and activated remote config; the thresholds are read from now on. */
    public void onRemoteConfigFetchCompleted() {
        SdkLog.logInfo("Remote config fetched: fb " + OxRemoteConfigHelper.getFBThreshold()
                + ", m " + OxRemoteConfigHelper.getTotalAdsRevenueM()
                + ", n " + OxRemoteConfigHelper.getTotalAdsRevenueN());
    }
}

// Stand-in for AppLovin's AppLovinSdk (the MAX SDK is not served here). Initialization completes
// on the main looper; what the server would answer (country, consent geography) is set on
// AppLovinSdkConfiguration by a test or the start's script.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;

public class AppLovinSdk {
    static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private volatile boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /** For tests: forgets the SDK instance, consent and every answer set on the stand-ins. */
    public static synchronized void reset() {
        instance = null;
        AppLovinSdkConfiguration.setCountryCode("");
        AppLovinSdkConfiguration.setConsentDialogState("UNKNOWN");
        AppLovinPrivacySettings.consent = null;
        MaxAd.reset();
        MaxReward.setReward(null, 0);
    }

    public void initializeSdk(SdkInitializationListener listener) {
        Log.i(TAG, "initializeSdk");
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            Log.i(TAG, "initialized: country " + configuration.getCountryCode() + ", consent dialog "
                    + configuration.getConsentDialogState());
            if (listener != null) {
                listener.onSdkInitialized(configuration);
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void showMediationDebugger() {
        Log.i(TAG, "showMediationDebugger");
    }
}

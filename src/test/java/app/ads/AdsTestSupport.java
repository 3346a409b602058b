/*
 * Gives each Robolectric test a clean starting point and records what the ad manager reports.
 * newRun only drops the singletons and the logging flag, so anything the app has stored survives
 * it. reset also clears the libraries' recorded calls and installs a new instance of this class as
 * the manager's event callback. idle runs the main looper's queued tasks, which the SDK start-ups
 * need before their listeners fire.
 */
package app.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A fresh run for each test (the singletons and the stand-ins' answers), and an event callback that records. */
class AdsTestSupport extends AdEventCallback {
    /**
     * Events and params are parallel lists: params.get(i) is the bundle sent with events.get(i),
     * and the revenue tests read it by that index.
     */
    final List<String> events = new ArrayList<>();
    final List<Bundle> params = new ArrayList<>();
    /**
     * Maps an event name to its Adjust token. Tests fill it after reset, and getAdjustTokens
     * builds a new OxAdjustTokens from it on each call.
     */
    final Map<String, String> tokens = new HashMap<>();

    static void newRun() {
        OxAdSdkManager.instance = null;
        AppLovinAdSdk.instance = null;
        AdMobSdk.instance = null;
        ConsentDialogManager.instance = null;
        SdkLog.enabled = false;
    }

    static AdsTestSupport reset() {
        newRun();
        AppLovinSdk.reset();
        MobileAds.reset();
        FirebaseRemoteConfig.clear();
        FirebaseAnalytics.events.clear();
        Adjust.tracked.clear();
        AdsTestSupport callback = new AdsTestSupport();
        OxAdSdkManager.getInstance().setAdEventCallback(callback);
        return callback;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public OxAdjustTokens getAdjustTokens() {
        return new OxAdjustTokens(tokens);
    }

    @Override
    public int getDayCountSinceInstall() {
        return 0;
    }

    @Override
    public void onTrackEvent(String event, Bundle bundle) {
        events.add(event);
        params.add(bundle);
    }
}

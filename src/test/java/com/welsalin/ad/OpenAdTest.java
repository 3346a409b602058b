/*
 * Checks OpenAd's app-open flow inside a MainActivity host. OpenAd.initialize loads an ad chosen
 * by remote config: with "ad_open" set to 1 and MAX initialized it uses a MAX interstitial for
 * "max-open", and with 0 an AdMob app-open ad for "admob-open". Each return to the foreground
 * within the rules sends a CheckOpenAdRestriction message to Unity. answer() feeds the reply back
 * through AdCallBridge: 0 lets the ad show, while 4 and 7 are logged to Firebase Analytics as
 * restrictions. Progress is read from log lines, Unity messages and recorded analytics events.
 */
package com.welsalin.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.adsdk.android.ads.OxAdSdkManager;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norsatra.sorting.games.triple.match3d.puzzle.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.welsalin.utils.AdCallBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** OpenAd's wall clock follows the test's clock (instrumented package). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welsalin.ad")
public class OpenAdTest {
    /**
     * Both Unity messages carry an empty payload after the last separator.
     */
    private static final String CHECK = "WelsaLinAdCallBridge|CheckOpenAdRestriction|";
    private static final String CLOSED = "WelsaLinAdCallBridge|OpenAdClosed|";
    private ActivityController<MainActivity> controller;
    private Activity host;

    @Before
    public void setUp() {
        FirebaseRemoteConfig.clear();
        FirebaseAnalytics.events.clear();
        UnityPlayer.messages.clear();
        AppLovinSdk.reset();
        MobileAds.reset();
        // Sets up ProcessLifecycleOwner so the activity's stops and restarts in away() reach
        // OpenAd as background and foreground changes.
        Robolectric.setupContentProvider(ProcessLifecycleOwner.Initializer.class);
        // Fixes the wall clock so OpenAd's elapsed times depend only on idle(), which the
        // class-level instrumentation makes OpenAd's package follow.
        SystemClock.setCurrentTimeMillis(1_700_000_000_000L);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        host = controller.get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** initialize with the given ad_open; its own first check (the app is in front) gets 4. */
    private void start(String adOpen, String interval) {
        FirebaseRemoteConfig.setValue("ad_open", adOpen);
        FirebaseRemoteConfig.setValue("ad_open_bg_interval", interval);
        OpenAd.initialize(host, "admob-open", "max-open");
        idle(0);
        // Answer 4 is logged as NOT_FINISH_ENOUGH_GAMES; clearing the messages next leaves the
        // tests only the checks that follow.
        answer(4);
        UnityPlayer.messages.clear();
    }

    private static void answer(int restriction) {
        // Delivers the restriction as Unity's reply to the pending check; idle(0) runs what OpenAd
        // posts in response.
        AdCallBridge.setIntResult(restriction);
        idle(0);
    }

    /** The app in the background for ms, then back in front. */
    private void away(long ms) {
        // Pausing and stopping the only activity puts the app in the background; restart and
        // resume bring it back after ms have passed.
        controller.pause().stop();
        idle(ms);
        controller.restart().resume();
        idle(0);
    }

    private static long logs(String tag, String text) {
        // Counts exact log messages under one tag, so a test can tell loads from shows.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(text)).count();
    }

    private static String restricted(String reason) {
        // The recorded form of an Open_ad_restricted event: its name and its Bundle with one
        // reason.
        return "Open_ad_restricted Bundle[{reason=" + reason + "}]";
    }

    @Test
    public void interstitialOfMaxShowsAfterOverlayAndLoadsNext() {
        // MAX must be initialized for "ad_open" 1 to pick the MAX interstitial.
        OxAdSdkManager.getInstance().initialize(host, 0, null);
        idle(0);
        start("1", "5");
        assertEquals(1, logs("AppLovinSdk", "INTER max-open loadAd"));
        assertEquals(List.of(restricted("NOT_FINISH_ENOUGH_GAMES")), FirebaseAnalytics.events);
        // Five seconds away meets the 5 s interval, so a check is sent.
        away(5000);
        assertEquals(List.of(CHECK), UnityPlayer.messages);
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        int views = decor.getChildCount();
        // A reply of 0 adds an overlay view first; the show comes only after 1.5 s, then the
        // overlay is removed, Unity is told of the close and the next ad is loaded.
        answer(0);
        assertEquals(views + 1, decor.getChildCount());
        assertEquals(0, logs("AppLovinSdk", "INTER max-open showAd openAd"));
        idle(1500);
        assertEquals(1, logs("AppLovinSdk", "INTER max-open showAd openAd"));
        assertEquals(views, decor.getChildCount());
        assertEquals(List.of(CHECK, CLOSED), UnityPlayer.messages);
        assertEquals(2, logs("AppLovinSdk", "INTER max-open loadAd"));
        // While the ad plays, a return shows nothing.
        away(5000);
        answer(0);
        away(0);
        // The return during the 1.5 s overlay is refused with AD_PLAYING.
        assertEquals(restricted("AD_PLAYING"), FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1));
    }

    @Test
    public void appOpenAdShowsLoadsNextAndReplacesOldAds() {
        // With "ad_open" 0 and interval 0, every return is checked and the AdMob app-open ad is
        // used.
        start("0", "0");
        away(0);
        answer(0);
        assertEquals(List.of(CHECK, CLOSED), UnityPlayer.messages);
        assertEquals(2, logs("Ads", "AppOpenAd.load admob-open"));
        assertEquals(1, logs("Ads", "AppOpenAd.show admob-open"));
        // Four hours on, the ad is loaded again instead of shown.
        idle(4 * 3600_000L);
        away(0);
        answer(0);
        assertEquals(3, logs("Ads", "AppOpenAd.load admob-open"));
        assertEquals(1, logs("Ads", "AppOpenAd.show admob-open"));
        away(0);
        answer(0);
        assertEquals(2, logs("Ads", "AppOpenAd.show admob-open"));
    }

    @Test
    public void appOpenAdRetriesFailedLoadAfter10And20And30Seconds() {
        MobileAds.setNoFill("admob-open", true);
        start("0", "0");
        // After each failure the next load comes 10, 20 and then 30 s later; each step idles 1 ms
        // short of the due time, checks, then idles the last ms. No load comes at 40 or 50 s, so
        // the count stays at 4.
        long[] loads = {1, 2, 3, 4, 4};
        for (int i = 0; i < loads.length; i++) {
            assertEquals(loads[i], logs("Ads", "AppOpenAd.load admob-open"));
            idle((i + 1) * 10_000L - 1);
            assertEquals(loads[i], logs("Ads", "AppOpenAd.load admob-open"));
            idle(1);
        }
    }

    @Test
    public void restrictionsShowNothing() {
        start("0", "60");
        // With a 60 s interval, 59 s away is TOO_SHORT.
        away(59_000);
        // An interval of -1 disables the ad: even an hour away gives INTERVAL_DISABLED without
        // asking Unity.
        FirebaseRemoteConfig.setValue("ad_open_bg_interval", "-1");
        away(3600_000);
        FirebaseRemoteConfig.setValue("ad_open_bg_interval", "0");
        away(0);
        // With interval 0 the check is sent; reply 7 is logged as REMOVE_ADS and nothing shows.
        answer(7);
        assertEquals(List.of(restricted("NOT_FINISH_ENOUGH_GAMES"), restricted("TOO_SHORT"),
                restricted("INTERVAL_DISABLED"), restricted("REMOVE_ADS")), FirebaseAnalytics.events);
        assertEquals(List.of(CHECK), UnityPlayer.messages);
        assertEquals(0, logs("Ads", "AppOpenAd.show admob-open"));
    }
}

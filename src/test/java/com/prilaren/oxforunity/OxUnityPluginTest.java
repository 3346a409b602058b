/*
 * Drives the Unity ad plug-in through its static entry points the way a game script would, on MAX
 * (platform 0) and AdMob (platform 1), and checks two outputs: the messages sent to Unity and the
 * events recorded by Adjust. Each test starts from newRun, so init builds the SDK setup again.
 * idle advances the main Looper so posted work, retries and timers run, while unity() polls with
 * short sleeps for callbacks sent from other threads. Several tests loop over both platforms
 * within one run, so the message and event lists keep growing and are indexed by platform. Helper
 * maps inside UnityAdManager are read by reflection to reach the network ad objects.
 */
package com.prilaren.oxforunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;
import com.adsdk.android.ads.interstitial.AdMobInterstitialHelper;
import com.adsdk.android.ads.rewarded.GoogleRewardedAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ads.AdMobSdk;
import app.ads.AppLovinAdSdk;

/** The ad plug-in's jobs as a game script drives them, on MAX (0) and AdMob (1). */
@RunWith(RobolectricTestRunner.class)
public class OxUnityPluginTest {
    /**
     * Each name is also its own Adjust token in init, so tracked("Ad_Show") finds exactly the
     * events the plug-in sent for Ad_Show.
     */
    static final String[] EVENTS = {"Ad_Load_Request", "Ad_Loaded", "Ad_Load_Failed", "Ad_Show",
            "Ad_Client_Show", "Ad_Displayed", "Ad_Display_Failed", "Ad_Closed", "Ad_Rewarded",
            "Ad_Memory_Limit_Reached"};
    /**
     * The activity that setUp makes Unity's current activity; nextStarted and viewAd look for the
     * plug-in's intents and views on this same instance.
     */
    Activity activity;

    @Before
    public void setUp() throws Exception {
        // The singletons are cleared before the SDK and recording state is reset, so no instance
        // from an earlier test survives into init.
        newRun();
        AppLovinSdk.reset();
        MaxAd.reset();
        MaxReward.setReward(null, 0);
        MobileAds.reset();
        FirebaseRemoteConfig.clear();
        Adjust.tracked.clear();
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    /** A new start of the game: no SDK set up, no ads loaded. */
    static void newRun() throws Exception {
        OxAdSdkManager.instance = null;
        AppLovinAdSdk.instance = null;
        AdMobSdk.instance = null;
        // UnityAdManager's instance field is private, so it is nulled by reflection; if the field
        // is renamed, getDeclaredField throws and every test fails in setUp.
        Field field = UnityAdManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Initializes the platform, with an Adjust token (its own name) for each ad event. */
    void init(int platform) {
        Map<String, String> tokens = new HashMap<>();
        for (String event : EVENTS) tokens.put(event, event);
        OxUnityPlugin.setAdjustTokens(new OxAdjustTokens(tokens));
        // idle(0) follows because the initialized callback is delivered through the main Looper;
        // without it the first unity() check could find nothing.
        OxUnityPlugin.initializeSdkWithMediation(platform);
        idle(0);
    }

    static void idle(long millis) {
        // idleFor moves the paused main Looper's clock forward by millis and runs every task that
        // falls due, so 64 s retries and 10 s watchdogs pass without real waiting; idle(0) runs
        // only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static List<String> unity(String type) {
        return unity(type, 1);
    }

    /** The messages Unity got of that type, once the callback threads have sent atLeast of them. */
    static List<String> unity(String type, int atLeast) {
        // Polls up to 40 times, 20 ms first and then 50 ms each (at most about 1.97 s), and
        // rebuilds the list on each pass, so the result is a fresh snapshot; if fewer than atLeast
        // messages arrive, it returns what it has and the caller's assertion fails.
        List<String> found = new ArrayList<>();
        for (int i = 0; i < 40 && found.size() < atLeast; i++) {
            found.clear();
            try {
                Thread.sleep(i == 0 ? 20 : 50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The list's monitor is held while iterating, since senders can add to it during the
            // scan; every message, of any type, must carry the PrilaRenCallbacks OnOxCallback
            // prefix or the helper itself fails.
            synchronized (UnityPlayer.messages) {
                for (String m : UnityPlayer.messages) {
                    assertTrue(m, m.startsWith("PrilaRenCallbacks|OnOxCallback|{"));
                    if (m.contains("\"type\":\"" + type + "\"")) found.add(m);
                }
            }
        }
        return found;
    }

    /** The callback parameters of the Adjust events with that token, in order. */
    static List<Map<String, String>> tracked(String token) {
        List<Map<String, String>> found = new ArrayList<>();
        // Only AdjustEvent entries count; Adjust.tracked also holds AdjustAdRevenue objects, which
        // the interstitial test looks for separately.
        for (Object o : Adjust.tracked) {
            if (o instanceof AdjustEvent && ((AdjustEvent) o).eventToken.equals(token)) {
                found.add(((AdjustEvent) o).callbackParameters);
            }
        }
        return found;
    }

    static long loads(String adId) {
        // Counts load requests for one ad unit, including automatic retries, which is how the
        // backoff test times each retry.
        return tracked("Ad_Load_Request").stream().filter(e -> e.get("ad_unit_id").equals(adId)).count();
    }

    Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started activities and return null once none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void setUpAnswersUnityOnBothPlatforms() throws Exception {
        // Each pass starts a new run and clears messages, so the first count is 1; switching
        // platforms initializes again and a second initialized callback arrives, giving 2.
        for (int platform : new int[]{0, 1}) {
            newRun();
            UnityPlayer.messages.clear();
            init(platform);
            assertEquals(1, unity("OnSdkInitializedCallback").size());
            assertTrue(OxUnityPlugin.isSdkInitialized());
            assertEquals(platform, OxUnityPlugin.getPlatform());
            OxUnityPlugin.switchMediationPlatform(1 - platform);
            idle(0);
            assertEquals(2, unity("OnSdkInitializedCallback", 2).size());
            assertEquals(1 - platform, OxUnityPlugin.getPlatform());
        }
        // These checks run after the loop, with AdMob switched back to MAX, and do not depend on
        // the platform.
        OxUnityPlugin.enableDebug(true);
        assertTrue(OxUnityPlugin.isAdLogEnabled());
        // Remote config values are strings; "30" is read as 30, and the unset key "other" falls
        // back to the default 60.
        FirebaseRemoteConfig.setValue("gap", "30");
        assertEquals(30, OxUnityPlugin.getRcInt("gap", 60));
        assertEquals(60, OxUnityPlugin.getRcInt("other", 60));
        // A null parameter map is accepted and still yields one Ad_Show event.
        OxUnityPlugin.trackEvent("Ad_Show", null);
        assertEquals(1, tracked("Ad_Show").size());
        // The consent result reaches Unity only after idle(0) runs the posted work.
        OxUnityPlugin.initConsentManager(1, "https://example.com/privacy");
        idle(0);
        assertEquals(1, unity("OnConsentCheckResult").size());
    }

    @Test
    public void interstitialLoadsShowsUnderTheHelperActivityAndCloses() {
        // No newRun between platforms, so on platform 1 there are two loaded messages and
        // get(platform) takes the AdMob one at index 1.
        for (int platform : new int[]{0, 1}) {
            String id = "inter-" + platform;
            init(platform);
            OxUnityPlugin.loadInterstitial(id, null);
            idle(0);
            assertTrue(unity("OnInterstitialLoadedCallback", platform + 1).get(platform).contains(id));
            assertTrue(OxUnityPlugin.isInterstitialReady(id));
            OxUnityPlugin.showInterstitial(id, "level_end");
            Intent helper = nextStarted();
            assertEquals(FullScreenAdHelperActivity.class.getName(), helper.getComponent().getClassName());
            // The ad displays only once the helper activity is built from the started intent;
            // idle(200) then lets the display and close callbacks run, after which the helper is
            // finishing.
            Activity shown = Robolectric.buildActivity(FullScreenAdHelperActivity.class, helper).setup().get();
            idle(200);
            assertTrue(unity("OnInterstitialDisplayedCallback", platform + 1).get(platform).contains(id));
            assertTrue(unity("OnInterstitialClosedCallback", platform + 1).get(platform).contains(id));
            assertTrue(shown.isFinishing());
            // A shown interstitial is used up, so it is not ready again until it is reloaded.
            assertFalse(OxUnityPlugin.isInterstitialReady(id));
            assertEquals("level_end", tracked("Ad_Displayed").get(platform).get("placement"));
            assertEquals(platform + 1, tracked("Ad_Closed").size());
            assertTrue(Adjust.tracked.stream().anyMatch(o -> o instanceof AdjustAdRevenue));
        }
        // No network: the show fails at once, with no helper activity.
        OxUnityPlugin.loadInterstitial("inter-net", null);
        idle(0);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the plug-in refuses the show at once, sends "Network unavailable"
        // and starts no helper activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        OxUnityPlugin.showInterstitial("inter-net", null);
        idle(200);
        assertTrue(unity("OnInterstitialDisplayFailedCallback").get(0).contains("Network unavailable"));
        assertNull(nextStarted());
        OxUnityPlugin.destroyInterstitial("inter-net");
        assertFalse(OxUnityPlugin.isInterstitialReady("inter-net"));
    }

    @Test
    public void rewardedGrantsTheRewardAndTheFifteenSecondRuleOnMax() {
        // Both rewards are set before the loop, so the same reward values hold for either
        // platform.
        MaxReward.setReward("coins", 5);
        MobileAds.setReward("gems", 7);
        for (int platform : new int[]{0, 1}) {
            init(platform);
            OxUnityPlugin.loadRv("rv-" + platform, null);
            idle(0);
            OxUnityPlugin.showRv("rv-" + platform, "extra_life");
            idle(200);
            // Platform 1 waits for two rewarded messages and takes the second, AdMob's, carrying
            // gems 7; MAX's is coins 5.
            String reward = unity("OnRvRewardedCallback", platform + 1).get(platform);
            assertTrue(reward, reward.contains(platform == 0
                    ? "\"reward_label\":\"coins\",\"reward_amount\":5" : "\"reward_label\":\"gems\",\"reward_amount\":7"));
            assertEquals(platform + 1, unity("OnRvClosedCallback", platform + 1).size());
        }
        // On MAX, Google's video closed without a reward: rewarded only after 15 s.
        init(0);
        // With no MAX reward given, a reward can come only from the plug-in's own rule for
        // Google's network on MAX.
        MaxReward.setReward(null, 0);
        MaxAd.setNetworkName("Google AdMob");
        // One show just under and one just over the 15 s line; idle(millis + 200) lets each ad run
        // its full length and close.
        long[] shows = {14000, 16000};
        for (long millis : shows) {
            MaxAd.setShowMillis(millis);
            OxUnityPlugin.loadRv("rv-google" + millis, null);
            idle(0);
            OxUnityPlugin.showRv("rv-google" + millis, null);
            idle(millis + 200);
        }
        // Two rewards from the loop plus one for the 16 s show make 3; the 14 s show adds none, so
        // index 2 belongs to rv-google16000.
        List<String> rewards = unity("OnRvRewardedCallback", 3);
        assertEquals(3, rewards.size());
        assertTrue(rewards.get(2).contains("rv-google16000"));
    }

    /** Load at a position, show in a container of that gravity on the decor view, hide, destroy. */
    void viewAd(String prefix, int platform) throws Exception {
        String id = prefix + platform;
        init(platform);
        boolean banner = prefix.equals("banner");
        // A second load before the first answers: only the newer view's ad reaches Unity.
        for (int i = 0; i < 2; i++) {
            // Position 2 for banners and 1 for MRecs; the test expects them to map to
            // TOP|CENTER_HORIZONTAL and CENTER gravity.
            if (banner) OxUnityPlugin.loadBanner(id, 2, null); else OxUnityPlugin.loadMRec(id, 1, null);
        }
        idle(0);
        // One loaded message per viewAd call despite two loads; the count is platform + 1 because
        // both calls share one test's message list.
        assertEquals(platform + 1, unity(banner ? "OnBannerLoadedCallback" : "OnMRecLoadedCallback", platform + 1).size());
        if (banner) OxUnityPlugin.showBanner(id, "home"); else OxUnityPlugin.showMRec(id, "home");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The container is found as the decor view's last child, so show must add it after any
        // existing children.
        FrameLayout container = (FrameLayout) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(banner ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER,
                ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        // Exactly one child means the second load's view replaced the first instead of being added
        // beside it.
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());
        // The Ad_Show event is tracked only after the main Looper runs; get(platform) works
        // because each call adds one Ad_Show.
        idle(100);
        assertEquals("home", tracked("Ad_Show").get(platform).get("placement"));
        if (banner) OxUnityPlugin.hideBanner(id); else OxUnityPlugin.hideMRec(id);
        // Hiding sets both the container and the ad view inside it to GONE.
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
        if (banner) OxUnityPlugin.destroyBanner(id); else OxUnityPlugin.destroyMRec(id);
        // Destroy detaches the container from the decor view and the ad is no longer ready.
        assertNull(container.getParent());
        assertFalse(banner ? OxUnityPlugin.isBannerReady(id) : OxUnityPlugin.isMRecReady(id));
    }

    @Test
    public void bannerShowsAtItsPositionHidesAndGoes() throws Exception {
        viewAd("banner", 0);
        viewAd("banner", 1);
    }

    @Test
    public void mrecShowsAtItsPositionHidesAndGoes() throws Exception {
        viewAd("mrec", 0);
        viewAd("mrec", 1);
    }

    @Test
    public void clientLimitationReachesTheAdWithItsStatusAndInterval() {
        init(0);
        // No fill for this unit on MAX, so the load fails and the ad is not ready when the client
        // reports.
        MaxAd.setNoFill("inter-empty", true);
        OxUnityPlugin.loadInterstitial("inter-empty", null);
        idle(0);
        OxUnityPlugin.reportShowAdLimitedByClient("interstitial", "inter-empty", "Ad Not Ready");
        OxUnityPlugin.reportShowAdLimitedByClient("interstitial", "inter-empty", "Ad Not Ready");
        List<Map<String, String>> shows = tracked("Ad_Client_Show");
        // The first report adds the ad's status to the client's reason; the second also carries
        // the elapsed interval since the first, as digits.
        assertEquals("Ad Not Ready, Reason: Ad load failed", shows.get(0).get("limitation"));
        assertTrue(shows.get(1).get("limitation").matches("Ad Not Ready, Reason: Ad load failed, Failed interval: \\d+"));
        assertEquals("inter-empty", shows.get(1).get("ad_unit_id"));
    }

    @Test
    public void watchdogClosesTheHelperWhenTheAdNeverDisplays() throws Exception {
        for (int platform : new int[]{0, 1}) {
            init(platform);
            OxUnityPlugin.loadRv("rv-mute" + platform, null);
            idle(0);
            OxUnityPlugin.showRv("rv-mute" + platform, null);
            // The network's display callbacks never come.
            Object helper = helpers("rewardedHelpers").get("rv-mute" + platform);
            if (platform == 0) {
                ((com.adsdk.android.ads.rewarded.ApplovinRewardedAdHelper) helper).rewardedAd.setListener(null);
            } else {
                ((com.adsdk.android.ads.rewarded.GoogleRewardedAd) helper).rewardedAd.setFullScreenContentCallback(null);
            }
            Activity shown = Robolectric.buildActivity(FullScreenAdHelperActivity.class, nextStarted()).setup().get();
            // At 9.9 s the watchdog has not fired; by 10.1 s the plug-in starts the helper again
            // with is_finish set.
            idle(9900);
            assertFalse(shown.isFinishing());
            idle(200);
            Intent close = nextStarted();
            assertTrue(close.getBooleanExtra("is_finish", false));
            // Building an activity from that close intent is what finishes the shown helper in
            // this test.
            Robolectric.buildActivity(FullScreenAdHelperActivity.class, close).setup();
            assertTrue(shown.isFinishing());
            // Messages accumulate over both platforms, so index platform picks this pass's failure
            // message.
            String failed = unity("OnRvDisplayFailedCallback", platform + 1).get(platform);
            assertTrue(failed, failed.contains("Ads black screen or white screen, forced to close."));
        }
    }

    // The rules the jobs rest on.

    @Test
    public void failedLoadsRetrySilentlyWithCappedBackoff() {
        for (int platform : new int[]{0, 1}) {
            String id = "empty-" + platform;
            init(platform);
            // Both no-fill switches are set so the unit fails on whichever platform is active;
            // clearing tracked events makes loads count only this run's requests.
            MaxAd.setNoFill(id, true);
            MobileAds.setNoFill(id, true);
            Adjust.tracked.clear();
            OxUnityPlugin.loadInterstitial(id, null);
            idle(0);
            List<Long> delays = new ArrayList<>();
            // Steps one second at a time up to 260 s, recording the gap each time the load count
            // rises. Gaps 2, 4, 8, 16, 32, 64 s put the sixth retry at 126 s; MAX then retries at
            // 190 and 254 s, and the next, at 318 s, is outside the window.
            for (long t = 1000, last = 0, n = 1; t <= 260000; t += 1000) {
                idle(1000);
                if (loads(id) > n) {
                    n++;
                    delays.add(t - last);
                    last = t;
                }
            }
            // MAX keeps retrying every 64 s; AdMob stops after six retries.
            List<Long> expected = new ArrayList<>(List.of(2000L, 4000L, 8000L, 16000L, 32000L, 64000L));
            if (platform == 0) expected.addAll(List.of(64000L, 64000L));
            assertEquals("platform " + platform, expected, delays);
            // Retries are silent: only the first failure reaches Unity, however many retries
            // follow.
            assertEquals(1, unity("OnInterstitialLoadFailedCallback", 1).stream().filter(m -> m.contains(id)).count());
            // A load of the client's own reports its failure again, under its own placement;
            // without reload, no retry.
            OxUnityPlugin.loadInterstitial(id, "again");
            idle(0);
            // Waits for 2 failure messages on platform 0 and 5 on platform 1, where platform 0's
            // three earlier ones are still in the list.
            assertEquals(2, unity("OnInterstitialLoadFailedCallback", 3 * platform + 2).stream().filter(m -> m.contains(id)).count());
            List<Map<String, String>> failed = tracked("Ad_Load_Failed");
            assertEquals("again", failed.get(failed.size() - 1).get("placement"));
            MaxAd.setNoFill("once", true);
            MobileAds.setNoFill("once", true);
            OxUnityPlugin.loadInterstitial("once", null);
            // Reload is turned off before the first retry is due, so over 70 s, well past the 2 s
            // first retry, only the initial load happens; destroying the unit stops it from
            // carrying into the next pass.
            OxUnityPlugin.setInterstitialReloadAfterFailed("once", false);
            idle(70000);
            assertEquals(1, loads("once"));
            OxUnityPlugin.destroyInterstitial("once");
        }
    }

    @Test
    public void anAdMobAdThatFailsToShowIsNoLongerReady() throws Exception {
        init(1);
        OxUnityPlugin.loadInterstitial("inter-used", null);
        OxUnityPlugin.loadRv("rv-used", null);
        idle(0);
        // Reload is off so the failed show does not trigger a new load that would make the ad
        // ready again.
        OxUnityPlugin.setInterstitialReloadAfterFailed("inter-used", false);
        OxUnityPlugin.setRVReloadAfterFailed("rv-used", false);
        // Each ad has been shown once out of the plug-in's sight, so its next show fails.
        InterstitialAd inter = ((AdMobInterstitialHelper) helpers("interstitialHelpers").get("inter-used")).ad;
        RewardedAd rv = ((GoogleRewardedAd) helpers("rewardedHelpers").get("rv-used")).rewardedAd;
        // The plug-in's callbacks are saved, removed for a direct show it cannot see, then
        // restored so the next show's failure reaches it.
        FullScreenContentCallback interCallback = inter.getFullScreenContentCallback();
        FullScreenContentCallback rvCallback = rv.getFullScreenContentCallback();
        inter.setFullScreenContentCallback(null);
        rv.setFullScreenContentCallback(null);
        inter.show(activity);
        rv.show(activity, null);
        idle(0);
        inter.setFullScreenContentCallback(interCallback);
        rv.setFullScreenContentCallback(rvCallback);
        OxUnityPlugin.showInterstitial("inter-used", null);
        OxUnityPlugin.showRv("rv-used", null);
        idle(200);
        assertTrue(unity("OnInterstitialDisplayFailedCallback").get(0).contains("already been shown"));
        assertTrue(unity("OnRvDisplayFailedCallback").get(0).contains("already been shown"));
        assertFalse(OxUnityPlugin.isInterstitialReady("inter-used"));
        assertFalse(OxUnityPlugin.isRvReady("rv-used"));
    }

    @Test
    public void memoryLimitRefusesTheShow() {
        init(0);
        OxUnityPlugin.loadInterstitial("inter-mem", null);
        idle(0);
        // A limit of 0.001 is set low enough that the plug-in refuses the show.
        FirebaseRemoteConfig.setValue("memory_limit_interstitial", "0.001");
        OxUnityPlugin.showInterstitial("inter-mem", null);
        idle(200);
        assertTrue(unity("OnInterstitialDisplayFailedCallback").get(0).contains("Memory limit reached"));
        assertEquals(1, tracked("Ad_Memory_Limit_Reached").size());
        assertNull(nextStarted());
        // The refused ad was not consumed, so it stays ready.
        assertTrue(OxUnityPlugin.isInterstitialReady("inter-mem"));
    }

    @Test
    public void adNotReadyCarriesTheStatusAndTheIntervalSinceTheLastRefusal() {
        init(1);
        // No fill and no reload, so shows a and b are refused while the ad is not ready.
        MobileAds.setNoFill("rv-late", true);
        OxUnityPlugin.setRVReloadAfterFailed("rv-late", false);
        OxUnityPlugin.loadRv("rv-late", null);
        idle(0);
        OxUnityPlugin.showRv("rv-late", "a");
        OxUnityPlugin.showRv("rv-late", "b");
        // Fill is turned back on and a new load makes the ad ready, so show c goes through.
        MobileAds.setNoFill("rv-late", false);
        OxUnityPlugin.loadRv("rv-late", null);
        idle(0);
        OxUnityPlugin.showRv("rv-late", "c");
        // idle(200) lets show c finish, so show d finds the ad already shown.
        idle(200);
        OxUnityPlugin.showRv("rv-late", "d");
        List<Map<String, String>> shows = tracked("Ad_Client_Show");
        assertEquals("Ad Not Ready, Reason: Ad load failed", shows.get(0).get("limitation"));
        assertTrue(shows.get(1).get("limitation").matches("Ad Not Ready, Reason: Ad load failed, Failed interval: \\d+"));
        // A show that goes through records its limitation as the string "null".
        assertEquals("null", shows.get(2).get("limitation"));
        // A show in between starts the count again.
        assertEquals("Ad Not Ready, Reason: Ad has already shown", shows.get(3).get("limitation"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> helpers(String name) throws Exception {
        // Reads one of UnityAdManager's private helper maps, keyed by ad unit id, from the
        // singleton built by init; the cast assumes the field holds a Map.
        Field field = UnityAdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Map<String, Object>) field.get(UnityAdManager.getInstance());
    }
}

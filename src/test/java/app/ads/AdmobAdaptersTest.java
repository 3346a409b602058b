/*
 * Tests the AdMob custom-event adapter under Robolectric. Each test loads one format with
 * placement JSON, runs the main looper so posted callbacks arrive, then checks the load line
 * logged under tag Ads and the ordered events the Recorder collected. The native tests check how
 * assets are mapped, including partial assets being left out. The last test checks that bad server
 * JSON fails at once with code 101 in the adapter's own domain, before any load is requested.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.*;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The custom-event adapter driven as Google Mobile Ads drives it: created by name, then a load. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"rawtypes", "unchecked"})
public class AdmobAdaptersTest {
    // Every forwarded ad event in arrival order; tests compare the whole list, so the order
    // matters.
    private final List<String> events = new ArrayList<>();
    // The last load's outcome; the same callback serves every load in a test, so each load
    // overwrites it.
    private Object loaded;
    private AdError failure;
    private Adapter adapter;
    private Activity activity;
    // One Recorder is the load callback for every format, and onSuccess returns it, so it also
    // becomes the callback the loaded ad reports to.
    private final MediationAdLoadCallback callback = new Recorder();

    /** The mediation callbacks: the load's outcome, then what the loaded ad reports. */
    private class Recorder implements MediationAdLoadCallback<Object, Object>, MediationInterstitialAdCallback,
            MediationRewardedAdCallback, MediationBannerAdCallback, MediationNativeAdCallback {
        public Object onSuccess(Object ad) { loaded = ad; return this; }
        public void onFailure(AdError e) { failure = e; }
        public void reportAdClicked() { events.add("clicked"); }
        public void reportAdImpression() { events.add("impression"); }
        public void onAdOpened() { events.add("opened"); }
        public void onAdClosed() { events.add("closed"); }
        /**
         * Keeps the error code so an expected failure such as "failed 1" can be matched exactly.
         */
        public void onAdFailedToShow(AdError e) { events.add("failed " + e.getCode()); }
        /**
         * Type and amount form the entry, for example "reward coins 5".
         */
        public void onUserEarnedReward(RewardItem r) { events.add("reward " + r.getType() + " " + r.getAmount()); }
    }

    @Before
    public void setUp() {
        // Called before each test so it starts from MobileAds' reset state, not from what an
        // earlier test set.
        MobileAds.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter is created from its class name, the way Google Mobile Ads creates a custom
        // event.
        adapter = MobileAds.adapter("app.ads.AdmobMediationAdapter");
    }

    // Builds the server parameter the adapter parses; json("admob-inter") gives
    // {"placementId":"admob-inter"}, and that id shows up in the logged load request.
    private static String json(String placementId) {
        return "{\"placementId\":\"" + placementId + "\"}";
    }

    // Loads and shows finish through posted callbacks, so each step is followed by running the
    // main looper before asserting.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Matches the whole message exactly, such as "InterstitialAd.load admob-inter".
    private static boolean requested(String line) {
        return ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.equals(line));
    }

    @Test
    public void interstitialLoadsItsPlacementAndForwardsShowEvents() {
        // Makes the shown ad also report a click, which puts "clicked" after "impression" in the
        // expected list.
        MobileAds.setClickOnShow(true);
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, json("admob-inter")), callback);
        idle();
        assertTrue(requested("InterstitialAd.load admob-inter"));
        MediationInterstitialAd ad = (MediationInterstitialAd) loaded;
        ad.showAd(activity);
        ad.showAd(activity); // shown twice: the second show fails
        idle();
        // The failed second show lands between the first show's click and its close.
        assertEquals(List.of("opened", "impression", "clicked", "failed 1", "closed"), events);
    }

    @Test
    public void rewardedForwardsTheRewardAndLoadFailures() {
        // This reward is expected to come back as "reward coins 5" when the ad is shown.
        MobileAds.setReward("coins", 5);
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, json("admob-rv")), callback);
        idle();
        assertTrue(requested("RewardedAd.load admob-rv"));
        ((MediationRewardedAd) loaded).showAd(activity);
        idle();
        assertEquals(List.of("opened", "impression", "reward coins 5", "closed"), events);

        // With no fill on this placement, the load goes to onFailure instead of onSuccess.
        MobileAds.setNoFill("admob-empty", true);
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, json("admob-empty")), callback);
        idle();
        // 3 is the Google Mobile Ads no-fill code.
        assertEquals(3, failure.getCode());
    }

    @Test
    public void bannerHostsItsPlacementsViewAndForwardsImpressionAndClick() {
        // The banner loads at the standard banner size, and the returned view is the AdView for
        // the placement.
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, json("admob-banner"), AdSize.BANNER), callback);
        idle();
        View view = ((MediationBannerAd) loaded).getView();
        assertEquals("admob-banner", ((AdView) view).getAdUnitId());
        // The impression is only expected after the view is attached and the looper has run.
        activity.setContentView(view);
        idle();
        // The click on the hosted view is what yields "clicked".
        view.performClick();
        idle();
        assertEquals(List.of("impression", "clicked"), events);
    }

    @Test
    public void nativeMapsTheLoadedAdsAssets() {
        ColorDrawable drawable = new ColorDrawable(Color.RED);
        ShapeDrawable media = new ShapeDrawable();
        // A 1200 by 628 media image gives the aspect ratio checked below: 1200/628 ≈ 1.911.
        media.setIntrinsicWidth(1200);
        media.setIntrinsicHeight(628);
        Uri uri = Uri.parse("https://example.com/icon.png");
        // Every text asset is set so all the mapper's text getters can be compared in one list.
        MobileAds.setNativeAd(new NativeAd().setHeadline("Match 3D").setBody("Sort it").setCallToAction("Install")
                .setStarRating(4.5).setAdvertiser("Welsa").setPrice("Free").setStore("Google Play")
                .setIcon(new NativeAd.Image(drawable, uri, 2.0))
                .setImages(List.of(new NativeAd.Image(media, uri, 1.0)))
                .setAdChoicesInfo(new NativeAd.AdChoicesInfo("AdChoices", List.of(new NativeAd.Image(drawable, uri, 1.0)))));
        adapter.loadNativeAd(new MediationNativeAdConfiguration(activity, json("admob-native")), callback);
        idle();
        assertTrue(requested("AdLoader.loadAd admob-native"));
        UnifiedNativeAdMapper m = (UnifiedNativeAdMapper) loaded;
        assertEquals(List.of("Match 3D", "Sort it", "Install", 4.5, "Welsa", "Free", "Google Play"), List.of(m.getHeadline(),
                m.getBody(), m.getCallToAction(), m.getStarRating(), m.getAdvertiser(), m.getPrice(), m.getStore()));
        assertSame(drawable, m.getIcon().getDrawable());
        assertEquals(uri, m.getIcon().getUri());
        assertEquals(2.0, m.getIcon().getScale(), 0);
        // The media view is an ImageView showing the first image's drawable.
        assertSame(media, ((ImageView) m.getMediaView()).getDrawable());
        assertEquals(1200f / 628, m.getMediaContentAspectRatio(), 1e-4);
        assertSame(drawable, ((ImageView) m.getAdChoicesContent()).getDrawable());
    }

    @Test
    public void mapperLeavesOutAssetsThatAreNotWhole() {
        Uri uri = Uri.parse("https://example.com/a.png");
        // icon without URI, first image without drawable, AdChoices as text only
        AdmobNativeAdMapper m = new AdmobNativeAdMapper(new NativeAd().setIcon(new NativeAd.Image(new ColorDrawable(), null, 1))
                .setImages(List.of(new NativeAd.Image(null, uri, 1)))
                .setAdChoicesInfo(new NativeAd.AdChoicesInfo("AdChoices", null)), activity);
        // With no headline set, the mapped headline is null.
        assertNull(m.getHeadline());
        // The icon is dropped because its URI is null, even though it has a drawable.
        assertNull(m.getIcon());
        // The first image has no drawable, so there is no media view and the aspect ratio stays 0.
        assertNull(m.getMediaView());
        assertEquals(0f, m.getMediaContentAspectRatio(), 0);
        // AdChoices without images falls back to a TextView holding its text.
        assertEquals("AdChoices", ((TextView) m.getAdChoicesContent()).getText().toString());
        // an AdChoices image without a drawable is taken over the text, and gives no AdChoices view
        m = new AdmobNativeAdMapper(new NativeAd().setAdChoicesInfo(
                new NativeAd.AdChoicesInfo("AdChoices", List.of(new NativeAd.Image(null, uri, 1)))), activity);
        assertNull(m.getAdChoicesContent());
        assertNull(m.getMediaView());
    }

    @Test
    public void absentEmptyOrUnreadableJsonFailsAtOnceWith101() {
        // Null, empty, non-JSON and JSON without placementId are the four failing cases, one per
        // format.
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, null), callback);
        // There is no idle() call before the check, so the failure must be reported synchronously.
        assertFailed101();
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, "", AdSize.BANNER), callback);
        assertFailed101();
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, "placement"), callback);
        assertFailed101();
        adapter.loadNativeAd(new MediationNativeAdConfiguration(activity, "{\"unit\":\"admob-native\"}"), callback);
        assertFailed101();
        // None of the bad loads reached a request to the network SDK.
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().noneMatch(l -> l.msg.contains(".load")));
        assertNull(loaded);
    }

    // Clearing failure means the next check cannot pass on an earlier load's value.
    private void assertFailed101() {
        assertEquals(101, failure.getCode());
        assertEquals("com.adsdk.customadapters.admob.admob2admob", failure.getDomain());
        failure = null;
    }
}

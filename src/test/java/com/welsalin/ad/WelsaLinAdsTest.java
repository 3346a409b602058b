/*
 * Checks WelsaLinAds, in-house full-screen ads: initialize stores a target package and video, and
 * showInterstitial or showRewarded starts FullscreenActivity. The activity reports SHOW, CLICK and
 * CLOSE to Unity as JSON with the ad's format, keeps its close button hidden and ignores back
 * until 5 s (interstitial) or 10 s (rewarded), and on click opens the package's Play Store page
 * with a fixed referrer.
 */
package com.welsalin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.norsatra.sorting.games.triple.match3d.puzzle.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelsaLinAdsTest {
    private static final String EVENT = "WelsaLinAdCallBridge|InhouseAdEvent|";
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // adConfigs is static, so it is cleared here; otherwise a config from an earlier test
        // could make missingConfigShowsNothing start an ad.
        Field configs = WelsaLinAds.class.getDeclaredField("adConfigs");
        configs.setAccessible(true);
        ((List<?>) configs.get(null)).clear();
        UnityPlayer.messages.clear();
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Shows the ad the program asked for, with the package and video that initialize set. */
    private FullscreenActivity show(boolean rewarded, String video) {
        // initialize must come before a show; without it the show starts nothing.
        WelsaLinAds.initialize(host, "com.example.game", video);
        if (rewarded) WelsaLinAds.showRewarded(host); else WelsaLinAds.showInterstitial(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void interstitialClosesAfterFiveSeconds() {
        FullscreenActivity ad = show(false, "https://example.com/ad.mp4");
        assertEquals(List.of(EVENT + "{\"evt\":\"SHOW\",\"format\":\"Interstitial\"}"), UnityPlayer.messages);
        View close = ad.findViewById(R.id.close_btn);
        // At 4.9 s back is ignored and the close button is still invisible; at 5 s the button
        // works and closing sends CLOSE.
        idle(4900);
        ad.onBackPressed();
        assertEquals(View.INVISIBLE, close.getVisibility());
        assertFalse(ad.isFinishing());
        idle(100);
        // performClick returns true only when the button has a click listener.
        assertTrue(close.performClick());
        assertTrue(ad.isFinishing());
        assertEquals(EVENT + "{\"evt\":\"CLOSE\",\"format\":\"Interstitial\"}", UnityPlayer.messages.get(1));
    }

    @Test
    public void rewardedClosesByBackAfterTenSeconds() {
        FullscreenActivity ad = show(true, "https://example.com/ad.mp4");
        assertEquals(EVENT + "{\"evt\":\"SHOW\",\"format\":\"Rewarded\"}", UnityPlayer.messages.get(0));
        // Rewarded ads hold for 10 s; once the button appears, back closes the ad too.
        idle(9900);
        ad.onBackPressed();
        assertEquals(View.INVISIBLE, ad.findViewById(R.id.close_btn).getVisibility());
        assertFalse(ad.isFinishing());
        idle(100);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.close_btn).getVisibility());
        ad.onBackPressed();
        assertTrue(ad.isFinishing());
        assertEquals(EVENT + "{\"evt\":\"CLOSE\",\"format\":\"Rewarded\"}", UnityPlayer.messages.get(1));
    }

    @Test
    public void clickOpensStoreWithReferrer() {
        FullscreenActivity ad = show(false, "https://example.com/ad.mp4");
        // A click opens the store page and reports CLICK but leaves the ad open.
        ad.findViewById(R.id.fullscreen_click).performClick();
        Intent store = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        Uri uri = store.getData();
        assertEquals("play.google.com", uri.getHost());
        assertEquals("com.example.game", uri.getQueryParameter("id"));
        assertEquals("utm_source=appacross&utm_medium=interstitial&utm_campaign=Puzzle",
                uri.getQueryParameter("referrer"));
        assertEquals(EVENT + "{\"evt\":\"CLICK\",\"format\":\"Interstitial\"}", UnityPlayer.messages.get(1));
        assertFalse(ad.isFinishing());
    }

    @Test
    public void missingConfigShowsNothing() {
        // Without initialize nothing starts and Unity gets no message.
        WelsaLinAds.showInterstitial(host);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(UnityPlayer.messages.isEmpty());
        // An empty video still starts FullscreenActivity, which then finishes at once.
        assertTrue(show(false, "").isFinishing());
    }
}

/*
 * Checks how the ad manager starts the mediation SDK for each platform number, remembers a
 * switched platform, and passes settings through to the active SDK. Start-up completes only when
 * the main looper is idled, so each test idles before asserting on listeners or initialized flags.
 * newRun drops the singletons between simulated app runs while the application's stored data
 * stays, and the platform test relies on this.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.adsdk.android.ads.OxAdSdkManager;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OxAdSdkManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> done = new ArrayList<>();

    @Before
    public void setUp() {
        AdsTestSupport.reset();
    }

    @Test
    public void initializeCallsListenerOnceTheSdkIsUpAndAgainAtOnce() {
        // Platforms 0 and 1 run the same sequence, each from fresh singletons. As the next test
        // shows, 0 starts the MAX SDK and 1 starts AdMob.
        for (int platform : new int[]{0, 1}) {
            AdsTestSupport.newRun();
            done.clear();
            OxAdSdkManager manager = OxAdSdkManager.getInstance();
            manager.initialize(context, platform, () -> done.add("first"));
            // The listener is queued and nothing happens until idle. A second initialize on a
            // started SDK calls its listener at once, with no idle.
            assertFalse(manager.isSdkInitialed());
            AdsTestSupport.idle();
            assertEquals(List.of("first"), done);
            assertTrue(manager.isSdkInitialed());
            manager.initialize(context, platform, () -> done.add("second"));
            assertEquals(List.of("first", "second"), done);
            assertEquals(SdkInfo.VERSION, manager.getSdkVersion());
        }
    }

    @Test
    public void switchedPlatformIsKeptAcrossRunsAndDefaultAppliesUntilChosen() {
        // No platform has been chosen yet, so the default 1 is used and AdMob starts.
        OxAdSdkManager.getInstance().setDefaultMediationPlatform(1);
        OxAdSdkManager.getInstance().initialize(context, () -> done.add("admob"));
        AdsTestSupport.idle();
        assertEquals(1, OxAdSdkManager.getInstance().getMediationPlatform(context));
        assertTrue(AdMobSdk.getInstance().isSdkInitialed());

        OxAdSdkManager.getInstance().switchMediationPlatform(context, 0, () -> done.add("max"));
        AdsTestSupport.idle();
        assertEquals(List.of("admob", "max"), done);
        assertTrue(AppLovinAdSdk.getInstance().isSdkInitialed());

        // This is a new run: the switch to 0 outlived the cleared singletons, so it wins over the
        // default and AdMob is not started.
        AdsTestSupport.newRun();
        OxAdSdkManager.getInstance().setDefaultMediationPlatform(1);
        assertEquals(0, OxAdSdkManager.getInstance().getMediationPlatform(context));
        OxAdSdkManager.getInstance().initialize(context, () -> done.add("max again"));
        AdsTestSupport.idle();
        assertEquals("max again", done.get(2));
        assertFalse(AdMobSdk.getInstance().isSdkInitialed());
    }

    @Test
    public void settingsReachTheActiveSdk() {
        OxAdSdkManager manager = OxAdSdkManager.getInstance();
        manager.initialize(context, 0, null);
        AdsTestSupport.idle();
        manager.enableDebug(true);
        // Cleared after debug is enabled, so the first log read below comes from these calls and
        // must carry the MAX prefix.
        ShadowLog.clear();
        manager.setUserId(context, "user-1");
        manager.setExtraParameter(context, "disable_b2b_ad_unit_ids", "a,b");
        manager.setMute(context, true);
        manager.setHasUserConsent(true, context);

        assertTrue(manager.isDebugEnabled());
        assertTrue(ShadowLog.getLogsForTag("OxAdSdk").get(0).msg.startsWith("[Mediation: MAX], "));
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();
        assertEquals("user-1", settings.getUserIdentifier());
        assertEquals("a,b", settings.getExtraParameters().get("disable_b2b_ad_unit_ids"));
        assertTrue(settings.isMuted());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(context));
    }
}

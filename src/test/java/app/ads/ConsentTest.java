/*
 * Checks the GDPR consent flow for both consent tools on a Robolectric activity. Each test starts
 * from reset state with the Play Services package installed, because the subject check fails
 * without it. For the MAX tool the check result arrives only once the ad SDK has started, so
 * initMax sets the consent state, initializes consent and then the manager before idling. show and
 * click idle the looper after acting, so dialog changes and stored choices can be asserted right
 * away.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.OxConsentManager;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.ump.ConsentInformation;
import com.union.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /**
     * Every result the consent check hands to its callback, in order; tests assert how many
     * arrive.
     */
    private final List<Boolean> results = new ArrayList<>();
    private final OxConsentManager consent = OxConsentManager.getInstance();
    private Activity activity;
    /**
     * Counts calls to the dismiss callback passed by show; opening the consent dialog from the
     * privacy one, and going back, must leave it unchanged.
     */
    private int dismissed;

    @Before
    public void setUp() {
        AdsTestSupport.reset();
        ConsentInformation.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(gms);
    }

    private void initMax() {
        AppLovinSdkConfiguration.setConsentDialogState("APPLIES");
        consent.initialize(activity, GDPRTool.MAX, "https://example.com/privacy", results::add);
        OxAdSdkManager.getInstance().initialize(activity, 0, null);
        AdsTestSupport.idle();
    }

    private boolean show(boolean force) {
        boolean shown = consent.showConsentDialog(activity, force, () -> dismissed++);
        AdsTestSupport.idle();
        return shown;
    }

    /**
     * Clicks a view in the newest dialog and returns whatever dialog is newest afterwards, so a
     * click that opens another dialog returns that one.
     */
    private Dialog click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AdsTestSupport.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The stored consent choice: 1 after consent is granted, 0 after it is refused, and -1 when
     * nothing has been saved.
     */
    private int saved() {
        SharedPreferences preferences = activity.getSharedPreferences("prilaren_preferences", 0);
        return preferences.getInt("pref_custom_consent_string", -1);
    }

    @Test
    public void maxCheckResultComesOnceAfterInitAndNeedsPlayServicesAndApplies() {
        AppLovinSdkConfiguration.setConsentDialogState("APPLIES");
        consent.initialize(activity, GDPRTool.MAX, "https://example.com/privacy", results::add);
        // No result yet, because with MAX the check waits for the ad SDK to start.
        assertEquals(List.of(), results);
        OxAdSdkManager.getInstance().initialize(activity, 0, null);
        AdsTestSupport.idle();
        // Calling preload after the check has run must not deliver a second result; the list stays
        // a single true.
        GdprManager.INSTANCE.preload(activity);
        assertEquals(List.of(true), results);
        assertTrue(consent.isSubjectToGDPR());

        // The subject check reads the consent state on each call rather than keeping the value
        // from start-up.
        AppLovinSdkConfiguration.setConsentDialogState("DOES_NOT_APPLY");
        assertFalse(consent.isSubjectToGDPR());
        AppLovinSdkConfiguration.setConsentDialogState("APPLIES");
        // With the state back to applying, removing Play Services alone makes the user not
        // subject, and a forced dialog is then refused.
        shadowOf(activity.getPackageManager()).deletePackage("com.google.android.gms");
        assertFalse(consent.isSubjectToGDPR());
        assertFalse(show(true));
    }

    @Test
    public void optionalPrivacyDialogOnlyWhileUndecidedAndAcceptGrants() {
        initMax();
        // Undecided and unforced shows the privacy dialog; a forced request while it is open
        // returns false.
        assertTrue(show(false));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        assertFalse(show(true));
        assertFalse(click(R.id.prilaren_consent_privacy_accept).isShowing());
        assertEquals(1, saved());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals(1, dismissed);
        // Once a choice is stored, an unforced request shows nothing.
        assertFalse(show(false));
    }

    @Test
    public void forcedConsentDialogSavesTheBoxAndBackWithoutConsentReturnsToPrivacy() {
        initMax();
        // Forced shows the full consent dialog; saving with the box as first shown stores 1 and
        // grants consent.
        assertTrue(show(true));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConsentDialog);
        click(R.id.prilaren_consent_save);
        assertEquals(1, saved());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertTrue(show(true));
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.prilaren_consent_cb)).setChecked(false);
        click(R.id.prilaren_consent_save);
        assertEquals(0, saved());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals(2, dismissed);

        // Clearing the preferences makes the user undecided again, so the unforced privacy dialog
        // returns. More leads to the consent dialog, and Back leads to a showing privacy dialog
        // without a dismiss.
        activity.getSharedPreferences("prilaren_preferences", 0).edit().clear().commit();
        assertTrue(show(false));
        assertTrue(click(R.id.prilaren_consent_privacy_more) instanceof ConsentDialog);
        Dialog back = click(R.id.prilaren_consent_back);
        assertTrue(back instanceof PrivacyDialog && back.isShowing());
        assertEquals(2, dismissed);
    }

    @Test
    public void googleUmpSubjectWhenFormAvailableAndOptionalFormOnlyWhenRequired() {
        // With UMP, an available form makes the user subject, and with consent already obtained
        // the check reports true.
        ConsentInformation.setConsentFormAvailable(true);
        ConsentInformation.setStatus(ConsentInformation.ConsentStatus.OBTAINED);
        consent.initialize(activity, GDPRTool.GOOGLE_UMP, "https://example.com/privacy", results::add);
        AdsTestSupport.idle();
        assertEquals(List.of(true), results);
        assertTrue(consent.isSubjectToGDPR());
        // With consent obtained, the optional form is skipped, while a forced one shows and is
        // dismissed once.
        assertFalse(show(false));
        assertTrue(show(true));
        assertEquals(1, dismissed);

        // Re-initializing with consent required makes the unforced form show.
        ConsentInformation.setStatus(ConsentInformation.ConsentStatus.REQUIRED);
        consent.initialize(activity, GDPRTool.GOOGLE_UMP, "https://example.com/privacy", results::add);
        AdsTestSupport.idle();
        assertTrue(show(false));
        assertEquals(2, dismissed);
    }
}

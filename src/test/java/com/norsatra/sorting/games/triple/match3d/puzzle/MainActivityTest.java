/*
 * Runs the main activity under Robolectric and checks how it hosts the Unity player and what the
 * bridges send back to Unity. Messages to Unity are recorded as strings of the form
 * receiver|method|payload, and lastMessage reads the newest one. setUp clears those messages and
 * the account token before the activity is built. Tests idle the main looper after bridge calls
 * before reading results.
 */
package com.norsatra.sorting.games.triple.match3d.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.unity3d.player.UnityPlayer;
import com.welsalin.signin.GoogleSignIn;
import com.welsalin.utils.AdCallBridge;
import com.welsalin.utils.CallBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private final List<Throwable> passedOn = new ArrayList<>();

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        Identity.setAccountIdToken(null);
        // Installed before setup, since the test expects the activity's crash handler to pass
        // crashes on to this one after reporting them.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn.add(throwable));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private UnityPlayer player() {
        // The player is the first child of the content view.
        return (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private String lastMessage() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void startsOnThePlayerReportsCrashesAndTouchesAndQuitsOnDestroy() {
        assertSame(activity, UnityPlayer.currentActivity);

        RuntimeException crash = new RuntimeException("crash");
        // One crash must be both recorded in Crashlytics and passed on, exactly once.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertTrue(FirebaseCrashlytics.getInstance().recorded.contains(crash));
        assertEquals(List.of(crash), passedOn);

        int touches = DetectTouchUtils.touches;
        List<MotionEvent> seen = new ArrayList<>();
        player().setOnTouchListener((v, event) -> seen.add(event));
        long now = SystemClock.uptimeMillis();
        // A touch on the activity is counted by DetectTouchUtils and still delivered once to the
        // player.
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertEquals(touches + 1, DetectTouchUtils.touches);
        assertEquals(1, seen.size());

        UnityPlayer player = player();
        player.addView(new View(activity));
        // Destroying the activity empties the player's child views and quits it.
        controller.pause().stop().destroy();
        assertEquals(0, player.getChildCount());
        assertTrue(player.isQuit());
    }

    @Test
    public void signInSendsTheIdTokenOfTheChosenAccount() {
        // The account has a token, so the flow goes through the intent-sender request and the
        // picker.
        Identity.setAccountIdToken("id-token");
        GoogleSignIn.signIn(activity);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(GoogleSignIn.REQUEST_CODE, request.requestCode);
        request.send();
        // Sending the request starts the picker, which carries the web client id from resources.
        Intent picker = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(activity.getString(R.string.google_web_client_id),
                picker.getStringExtra(SignInClient.EXTRA_CLIENT_ID));

        activity.onActivityResult(GoogleSignIn.REQUEST_CODE, MainActivity.RESULT_OK, picker);
        // An OK result delivers the chosen account's token after the last separator.
        assertEquals("WelsaLinCallBridge|GoogleSignInRsp|id-token", lastMessage());

        int signOuts = SignInClient.signOuts;
        GoogleSignIn.signOut(activity);
        assertEquals(signOuts + 1, SignInClient.signOuts);
    }

    @Test
    public void signInFailuresSendAnEmptyToken() {
        // No account on the device.
        GoogleSignIn.signIn(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("WelsaLinCallBridge|GoogleSignInRsp|", lastMessage());

        // A cancelled picker; a result under another request code is not for sign-in.
        UnityPlayer.messages.clear();
        activity.onActivityResult(7, MainActivity.RESULT_CANCELED, null);
        assertTrue(UnityPlayer.messages.isEmpty());
        activity.onActivityResult(GoogleSignIn.REQUEST_CODE, MainActivity.RESULT_CANCELED, null);
        assertEquals("WelsaLinCallBridge|GoogleSignInRsp|", lastMessage());

        // No client id: the package lookup fails; nothing is asked of the sign-in service.
        UnityPlayer.messages.clear();
        Identity.setAccountIdToken("id-token");
        shadowOf(activity.getPackageManager()).removePackage(activity.getPackageName());
        GoogleSignIn.signIn(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("WelsaLinCallBridge|GoogleSignInRsp|", lastMessage());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    /**
     * Registers an activity in pkg that answers VIEW intents for the scheme, so intent resolution
     * finds pkg as a handler.
     */
    private void addHandler(String pkg, String scheme) {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName component = new ComponentName(pkg, pkg + ".View");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void openFbPageUsesTheFacebookAppWhenOneHandlesIt() {
        addHandler("com.facebook.katana", "fb");
        // With a handler for the fb scheme, the page is opened in the app by its id, not its name.
        CallBridge.openFbPage("42", "somepage");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("fb://page/42"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void openFbPageFallsBackToTheWebLeavingTheAppOut() {
        // Only the app itself handles the page: nothing starts.
        addHandler(activity.getPackageName(), "https");
        CallBridge.openFbPage("42", "somepage");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With another https handler the web page opens by name. It may come wrapped in a chooser,
        // whose inner intent is aimed at that browser.
        addHandler("com.browser", "https");
        CallBridge.openFbPage("42", "somepage");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
            started = started.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("com.browser", started.getPackage());
        }
        assertEquals(Uri.parse("https://www.facebook.com/somepage"), started.getData());
    }

    @Test
    public void deviceNameAndTimeZone() {
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 7");
        // The manufacturer and model are joined and lower-cased; a model that already starts with
        // the manufacturer is not doubled.
        assertEquals("google pixel 7", CallBridge.getDeviceName());
        ShadowBuild.setModel("Google Pixel 7");
        assertEquals("google pixel 7", CallBridge.getDeviceName());
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // The default time zone's id is returned as is.
        assertEquals("Asia/Tokyo", CallBridge.getTimeZone());
    }

    @Test
    public void adCallBridgeAnswersThePendingCallAndReleasesAnOlderOne() {
        List<Integer> first = new ArrayList<>();
        List<Integer> second = new ArrayList<>();
        // Each call sends a request to Unity and waits for setIntResult.
        AdCallBridge.CallIntMethod("CheckOpenAdRestriction", "a", first::add);
        assertEquals("WelsaLinAdCallBridge|CheckOpenAdRestriction|a", lastMessage());
        AdCallBridge.CallIntMethod("CheckOpenAdRestriction", "b", second::add);
        AdCallBridge.setIntResult(3);
        AdCallBridge.setIntResult(4);
        // The second call released the first with 0. Then 3 answered the second, and the extra 4
        // found no pending call, so neither list grew.
        assertEquals(List.of(0), first);
        assertEquals(List.of(3), second);

        // Events that expect no reply use the same message form, with an empty payload when there
        // is nothing to send.
        AdCallBridge.SendInhouseAdEvent("{}");
        assertEquals("WelsaLinAdCallBridge|InhouseAdEvent|{}", lastMessage());
        AdCallBridge.SendOpenAdClosed();
        assertEquals("WelsaLinAdCallBridge|OpenAdClosed|", lastMessage());
        assertFalse(UnityPlayer.messages.isEmpty());
    }
}

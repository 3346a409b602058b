/*
 * Extends the Unity player activity to pass sign-in results to GoogleSignIn, record uncaught
 * exceptions with Crashlytics, stop the Unity player on destroy, and report each touch to
 * DetectTouchUtils before normal dispatch.
 */
package com.norsatra.sorting.games.triple.match3d.puzzle;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.unity3d.player.UnityPlayerActivity;
import com.welsalin.signin.GoogleSignIn;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the sign-in request code are acted on; any other request code gets
        // no handling here.
        if (requestCode == GoogleSignIn.REQUEST_CODE) {
            GoogleSignIn.handleActivityResult(this, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate so that exceptions escaping the base setup also reach
        // Crashlytics. Each is then passed on to the handler that was there before (the platform's,
        // which ends the process).
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            recordUncaughtException(thread, throwable);
            // When there was no earlier default handler, the exception is only recorded.
            if (previousHandler != null) previousHandler.uncaughtException(thread, throwable);
        });
        super.onCreate(savedInstanceState);
    }

    private static void recordUncaughtException(Thread thread, Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    @Override
    public void onDestroy() {
        // The player's views are removed and the player is quit before the base teardown; an
        // exception from any step stops the remaining steps and is dropped.
        try {
            mUnityPlayer.removeAllViews();
            mUnityPlayer.quit();
            super.onDestroy();
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs for every touch before dispatch; the return value comes only from the base
        // class.
        DetectTouchUtils.activityOnTouch(
                "com.google.firebase", ev
        );
        return super.dispatchTouchEvent(ev);
    }
}

package com.adsdk.android.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The blank, translucent activity shown under a full-screen ad while it plays. An intent with the
 * extra is_finish (the display watchdog's) closes the running one and itself.
 */
public class FullScreenAdHelperActivity extends Activity {
    private static final String TAG = "FullScreenAdHelper";
    private static FullScreenAdHelperActivity running;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("is_finish", false)) {
            finishRunning();
            finish();
            return;
        }
        running = this;
        Log.d(TAG, "shown");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("is_finish", false)) {
            finishRunning();
        }
    }

    @Override
    protected void onDestroy() {
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    /** Finishes the helper activity that is showing, if one is. */
    public static void finishRunning() {
        if (running != null) {
            Log.d(TAG, "finished");
            running.finish();
            running = null;
        }
    }
}

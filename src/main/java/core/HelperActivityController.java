package core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adsdk.android.ads.FullScreenAdHelperActivity;

/**
 * Starts the helper activity under a full-screen ad when it is shown, and finishes it once the ad
 * has displayed, failed or closed.
 */
public class HelperActivityController {
    public static void start(ShowableAd ad, Context context, String tag) {
        if (context == null) {
            return;
        }
        Log.d(tag, "start helper activity");
        Intent intent = new Intent(context, FullScreenAdHelperActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void finish(ShowableAd ad, Context context, String tag) {
        Log.d(tag, "finish helper activity");
        FullScreenAdHelperActivity.finishRunning();
    }
}

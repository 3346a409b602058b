// Stand-in for SafeDK's touch detection (not served here): counts and logs the touches reported.
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;

public class DetectTouchUtils {
    public static int touches;

    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
        touches++;
        Log.d("SafeDK", "activityOnTouch " + sdkPackage + " action=" + event.getActionMasked());
    }
}

// Stand-in for the Adjust SDK (not served here): logs each tracked event and ad revenue and keeps
// them in `tracked`, in order.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    /** Every AdjustEvent and AdjustAdRevenue tracked, in order. */
    public static final List<Object> tracked = new ArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event);
        synchronized (tracked) {
            tracked.add(event);
        }
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i("Adjust", "trackAdRevenue " + adRevenue);
        synchronized (tracked) {
            tracked.add(adRevenue);
        }
    }
}

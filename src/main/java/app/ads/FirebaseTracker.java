/*
 * Forwards named events and their parameters to Firebase Analytics, using the context the ad SDK
 * manager kept when it was initialized.
 */
package app.ads;

import android.os.Bundle;

import com.adsdk.android.ads.OxAdSdkManager;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends events to Firebase Analytics.
 */
public class FirebaseTracker {
    private static final FirebaseTracker instance = new FirebaseTracker();

    public static FirebaseTracker getInstance() {
        return instance;
    }

    public void logEvent(String eventName, Bundle params) {
        // Before the manager has a context, the event is dropped without any error.
        if (OxAdSdkManager.getInstance().getContext() != null) {
            FirebaseAnalytics.getInstance(OxAdSdkManager.getInstance().getContext()).logEvent(eventName, params);
        }
    }
}

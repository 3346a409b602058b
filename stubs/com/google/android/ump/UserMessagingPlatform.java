// Stand-in for UMP's UserMessagingPlatform (the User Messaging Platform is not served here).
// loadAndShowConsentFormIfRequired and showPrivacyOptionsForm (the form on request) post the
// dismiss with no error; a form that was available leaves the consent OBTAINED.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UserMessagingPlatform {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        Log.i(ConsentInformation.TAG, "consent form if required");
        dismiss(ConsentInformation.formAvailable && ConsentInformation.status == ConsentInformation.ConsentStatus.REQUIRED, listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        Log.i(ConsentInformation.TAG, "consent form");
        dismiss(ConsentInformation.formAvailable, listener);
    }

    private static void dismiss(boolean shown, OnConsentFormDismissedListener listener) {
        MAIN.post(() -> {
            if (shown) ConsentInformation.status = ConsentInformation.ConsentStatus.OBTAINED;
            Log.i(ConsentInformation.TAG, "consent form dismissed, status " + ConsentInformation.status);
            listener.onConsentFormDismissed(null);
        });
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}

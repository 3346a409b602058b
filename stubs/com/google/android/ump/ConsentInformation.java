// Stand-in for UMP's ConsentInformation (the User Messaging Platform is not served here). What Google
// would answer for the user's geography (form available, consent status, or an update error) is state
// that a test or the start's script sets with the static setters; it applies after an update.
package com.google.android.ump;

import android.app.Activity;
import android.util.Log;

public class ConsentInformation {
    static final String TAG = "UserMessagingPlatform";
    static boolean formAvailable;
    static int status = ConsentStatus.NOT_REQUIRED;
    static String updateError;
    private boolean updated;

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    /** Back to the plain answer: no form, consent not required, no error. */
    public static void reset() {
        formAvailable = false;
        status = ConsentStatus.NOT_REQUIRED;
        updateError = null;
    }

    public static void setConsentFormAvailable(boolean available) {
        formAvailable = available;
    }

    public static void setStatus(int consentStatus) {
        status = consentStatus;
    }

    /** A non-null message makes the next updates fail with it. */
    public static void setUpdateError(String message) {
        updateError = message;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        Log.i(TAG, "requestConsentInfoUpdate");
        final String error = updateError;
        UserMessagingPlatform.MAIN.post(() -> {
            if (error != null) {
                Log.i(TAG, "consent info update failed: " + error);
                onFailure.onConsentInfoUpdateFailure(new FormError(1, error));
                return;
            }
            updated = true;
            Log.i(TAG, "consent info updated: form available " + formAvailable + ", status " + status);
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public boolean isConsentFormAvailable() {
        return updated && formAvailable;
    }

    public int getConsentStatus() {
        return updated ? status : ConsentStatus.UNKNOWN;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}

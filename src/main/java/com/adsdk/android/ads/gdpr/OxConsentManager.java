package com.adsdk.android.ads.gdpr;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads.GdprManager;

/**
 * Singleton facade whose methods all forward to GdprManager.INSTANCE.
 */
public class OxConsentManager {
    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully
     * constructed instance.
     */
    private static volatile OxConsentManager instance;

    private OxConsentManager() {
    }

    public static OxConsentManager getInstance() {
        if (instance == null) {
            synchronized (OxConsentManager.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (instance == null) {
                    instance = new OxConsentManager();
                }
            }
        }
        return instance;
    }

    /**
     * Initialize GDPR SDK.
     *
     * @param context        The current activity.
     * @param gdprTool       The tool used by the client.
     * @param privacyPolicyUrl The privacy policy URL.
     * @param listener       A call back listener that implement {@code ConsentCheckResultListener}.
     */
    public void initialize(@NonNull Activity context, @NonNull GDPRTool gdprTool
            , @NonNull String privacyPolicyUrl, @Nullable ConsentCheckResultListener listener) {
        GdprManager.INSTANCE.initialize(context, gdprTool, privacyPolicyUrl, listener);
    }

    /**
     * @return true if geographical locations affected by GDPR
     */
    public boolean isSubjectToGDPR() {
        return GdprManager.INSTANCE.isGdprSubject();
    }

    /**
     * @param activity         Get the current activity
     * @param forceShowConsent Whether to force showing the consent dialog
     * @param callback         Called when the dialog is dismissed
     */
    public boolean showConsentDialog(@NonNull Activity activity, boolean forceShowConsent
            , @Nullable ConsentDialogDismissCallback callback) {
        return GdprManager.INSTANCE.showConsentDialog(activity, forceShowConsent, callback);
    }
}

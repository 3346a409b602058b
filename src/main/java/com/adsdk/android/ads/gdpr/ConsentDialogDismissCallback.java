/*
 * Runs once the consent dialog has been dismissed.
 */
package com.adsdk.android.ads.gdpr;

public interface ConsentDialogDismissCallback {
    void onDismiss();
}

/*
 * Receives the result of a consent check: whether GDPR applies.
 */
package com.adsdk.android.ads.gdpr;

public interface ConsentCheckResultListener {
    void onConsentCheckResult(boolean isSubjectToGDPR);
}

package com.adsdk.android.ads.config;

/**
 * What the mediation SDK reported once it was initialized.
 */
public interface OxSdkConfiguration {
    enum ConsentDialogState {UNKNOWN, APPLIES, DOES_NOT_APPLY}

    ConsentDialogState getConsentDialogState();
}

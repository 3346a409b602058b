package com.adsdk.android.ads.config;

/**
 * Holds the configuration; the SDK facade sets the consent dialog state after initialization.
 */
public class OxSdkConfigurationImpl implements OxSdkConfiguration {
    private volatile ConsentDialogState consentDialogState = ConsentDialogState.UNKNOWN;

    @Override
    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }

    public void setConsentDialogState(ConsentDialogState state) {
        consentDialogState = state;
    }
}

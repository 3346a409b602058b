// Stand-in for AppLovin's AppLovinSdkConfiguration (the MAX SDK is not served here). The country
// code and consent dialog state are the server's answer: a test or the start's script sets them.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentDialogState { UNKNOWN, APPLIES, DOES_NOT_APPLY }

    private static volatile String countryCode = "";
    private static volatile ConsentDialogState consentDialogState = ConsentDialogState.UNKNOWN;

    public static void setCountryCode(String code) {
        countryCode = code;
    }

    /** UNKNOWN, APPLIES or DOES_NOT_APPLY. */
    public static void setConsentDialogState(String state) {
        consentDialogState = ConsentDialogState.valueOf(state);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }
}

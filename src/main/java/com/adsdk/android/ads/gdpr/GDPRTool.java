package com.adsdk.android.ads.gdpr;

/**
 * The consent flow: MAX (the app's own consent and privacy dialogs) or Google UMP.
 */
public enum GDPRTool {
    MAX, GOOGLE_UMP
}

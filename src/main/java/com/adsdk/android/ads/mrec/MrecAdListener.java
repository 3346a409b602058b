package com.adsdk.android.ads.mrec;

import app.ads.AdCallbacks;

/**
 * Listener for MREC ad callbacks, adding expand/collapse events.
 */
public abstract class MrecAdListener extends AdCallbacks {
    /**
     * Default no-ops, so subclasses override only the events they need.
     */
    public void onAdExpanded() {}
    public void onAdCollapsed() {}
}

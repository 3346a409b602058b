package com.adsdk.android.ads.banner;

import app.ads.AdCallbacks;

/**
 * Listener for banner ad event callbacks.
 * <p>
 * Extends {@link AdCallbacks} to inherit the common ad callbacks and adds
 * banner-specific callbacks for expanding and collapsing.
 * </p>
 * <p>Typical usage:</p>
 * <pre>{@code
 *   BannerAdListener listener = new BannerAdListener() {
 *     @Override
 *     public void onAdLoaded() {
 *       // Display the ad view
 *     }
 *
 *     @Override
 *     public void onAdLoadFailed(String source, String reason) {
 *       // Collapse ad container
 *     }
 *
 *     @Override
 *     public void onAdExpanded() {
 *       // Adjust layout for expanded state
 *     }
 *
 *     @Override
 *     public void onAdCollapsed() {
 *       // Restore layout to original state
 *     }
 *   };
 *   bannerAd.setAdListener(listener);
 * }</pre>
 */
public abstract class BannerAdListener extends AdCallbacks {

    // Banner-specific callbacks in addition to the ones provided by AdCallbacks
    /**
     * Called when the banner ad expands.
     */
    public void onAdExpanded() {
    }

    /**
     * Called when the banner ad collapses back.
     */
    public void onAdCollapsed() {
    }
}

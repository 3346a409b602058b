package com.adsdk.android.ads.base;

import android.view.ViewGroup;

/**
 * Contract for banner ads shown inside a caller-supplied container. Auto refresh is started and
 * stopped separately from showing and hiding the ad.
 */
public interface IBannerAd {
    /**
     * Shows banner ad in a container.
     *
     * @param banner_container The parent view of the banner ad view.
     */
    void showAd(final ViewGroup banner_container);

    /**
     * Shows banner ad in a container.
     *
     * @param banner_container The parent view of the banner ad view.
     * @param place            The showing place
     */
    void showAd(final ViewGroup banner_container, String place);

    /**
     * Hides the banner view.
     */
    void hideAd();

    /**
     * Starts auto refresh mode for the banner ads.
     */
    void startAutoRefresh();

    /**
     * Stop auto refresh mode.
     */
    void stopAutoRefresh();
}

package adcore;

import app.ads.AdEventListener;

/**
 * The events a banner mediation helper reports to its base class: the ad event family plus the
 * banner's expand and collapse.
 */
public interface BannerEventListener extends AdEventListener {
    void onAdExpanded();

    void onAdCollapsed();
}

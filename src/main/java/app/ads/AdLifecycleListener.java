/*
 * Callback contract for MREC helpers. It covers the load, display, click and timed revenue events,
 * an error event, and the open, expand and collapse notices. Every method is abstract, so an
 * implementer must define each one.
 */
package app.ads;

/**
 * The events an MREC mediation helper reports to its base class.
 */
public interface AdLifecycleListener {
    void onAdLoaded(String adUnitId, String placement, long delay, String adSize,
                    String networkName, String waterfallName, int waterfallCount,
                    long latencyMillis, String creativeId, double revenue);

    void onAdLoadFailed(String adUnitId, String errorMessage, String placement, long delay);

    void onAdDisplayed(String adUnitId, String placement, String adSize, String networkName,
                       String waterfallName, int waterfallCount, long latencyMillis,
                       String creativeId, double revenue);

    void onAdClicked(String adUnitId, String placement, String adSize, String networkName,
                     String waterfallName, int waterfallCount, String creativeId,
                     double revenue);

    /**
     * Carries the display details plus a trailing duration, in the same order as onAdDisplayed up
     * to revenue.
     */
    void onRevenueEventTimed(String adUnitId, String placement, String adSize, String networkName,
                             String waterfallName, int waterfallCount, long latencyMillis,
                             String creativeId, double revenue, long duration);

    /**
     * The error event orders its fields as error, placement and loadPlacement, then the network
     * and waterfall details, and takes an int waterfallCount.
     */
    void onAdErrorEvent(String adUnitId, String error, String placement, String loadPlacement,
                        String networkName, String waterfallName, int waterfallCount,
                        String creativeId, long duration);

    void onAdOpened();

    void onAdExpanded();

    void onAdCollapsed();
}

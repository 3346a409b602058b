/*
 * Defines the callbacks a mediation helper uses to report each stage of an interstitial: load,
 * open, display, click and close. Each callback takes flat placement, network and waterfall fields
 * instead of a shared object.
 */
package core;

/**
 * The events a mediation helper reports to its interstitial base class, with the load, show and
 * network details each one carries.
 */
public interface InternalAdListener {
    void onAdLoaded(String adUnitId, String loadPlacement, long loadDuration, String adSize,
                    String networkName, String waterfallName, int waterfallCount,
                    long latencyMillis, String creativeId, double revenue);

    void onAdOpened();

    /**
     * A failed load carries only the error text, its placement and how long the attempt took, with
     * no network or waterfall fields.
     */
    void onAdLoadFailed(String adUnitId, String error, String loadPlacement, long loadDuration);

    void onAdDisplayed(String adUnitId, String showPlacement, String adSize, String networkName,
                       String waterfallName, int waterfallCount, long latencyMillis,
                       String creativeId, double revenue);

    /**
     * Unlike onAdDisplayed, this takes a duration but no latency or revenue.
     */
    void onAdDisplayFailed(String adUnitId, String error, String showPlacement, String adSize,
                           String networkName, String waterfallName, int waterfallCount,
                           String creativeId, long duration);

    void onAdClicked(String adUnitId, String placement, String adSize, String networkName,
                     String waterfallName, int waterfallCount, String creativeId, double revenue);

    /**
     * Only the close reports shownDuration, next to the load latency and revenue.
     */
    void onAdHidden(String adUnitId, String showPlacement, String adSize, String networkName,
                    String waterfallName, int waterfallCount, long latencyMillis,
                    String creativeId, double revenue, long shownDuration);
}

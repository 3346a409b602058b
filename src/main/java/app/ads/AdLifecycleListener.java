package app.ads;

/**
 * The events an MREC mediation helper reports to its base class: onAdImpression is the load,
 * onAdRequestEvent the load failure, onAdRevenueEvent the display, onAdBidEvent the click,
 * onAdReady the expand, onAdDismissed the collapse.
 */
public interface AdLifecycleListener {
    void onAdImpression(String adUnitId, String placement, long delay, String adSize,
                        String networkName, String networkAdUnitId, int waterfallCount,
                        long waterfallTimeout, String creativeId, double revenue);

    void onAdRequestEvent(String adUnitId, String errorMessage, String placement, long delay);

    void onAdRevenueEvent(String adUnitId, String placement, String adSize, String networkName,
                          String waterfallName, int waterfallCount, long waterfallTimeout,
                          String creativeId, double revenue);

    void onAdBidEvent(String adUnitId, String placement, String adSize, String networkName,
                      String waterfallName, int waterfallCount, String creativeId,
                      double revenue);

    void onRevenueEventTimed(String adUnitId, String placement, String adSize, String networkName,
                             String waterfallName, int waterfallCount, long waterfallTimeout,
                             String creativeId, double revenue, long duration);

    void onAdErrorEvent(String adUnitId, String error, String placement, String loadPlacement,
                        String networkName, String waterfallName, int waterfallCount,
                        String creativeId, long duration);

    void onAdOpened();

    void onAdReady();

    void onAdDismissed();
}

/*
 * Banner event contract: implementers receive load, open, display, click and error events, plus
 * onAdRevenueEventTimed. That event repeats the display details and adds a duration. Every method
 * is abstract, so an implementer must define each one.
 */
package app.ads;

/**
 * The banner's ad events; onAdRevenueEventTimed carries the time shown.
 */
public interface AdEventListener {
    void onAdLoaded(String adUnitId, String placement, long loadDuration, String adSize,
                    String networkName, String waterfallName, int waterfallCount, long latencyMs,
                    String creativeId, double revenue);

    void onAdOpened();

    /**
     * The error text comes before the placement here, the reverse of onAdErrorEvent.
     */
    void onAdLoadFailed(String adUnitId, String errorInfo, String placement, long loadDuration);

    void onAdDisplayed(String adUnitId, String placement, String adSize, String networkName,
                       String waterfallName, int waterfallCount, long latencyMs, String creativeId,
                       double revenue);

    void onAdRevenueEventTimed(String adUnitId, String placement, String adSize,
                               String networkName, String waterfallName, int waterfallCount,
                               long latencyMs, String creativeId, double revenue, long duration);

    void onAdClicked(String adUnitId, String placement, String adSize, String networkName,
                     String waterfallName, int waterfallCount, String creativeId, double revenue);

    /**
     * Unlike onAdLoadFailed, the error event carries a separate networkPlacement and an int
     * errorCode, and puts placement before errorInfo.
     */
    void onAdErrorEvent(String adUnitId, String placement, String errorInfo, String networkName,
                        String networkPlacement, String waterfallName, int errorCode,
                        String creativeId, long duration);
}

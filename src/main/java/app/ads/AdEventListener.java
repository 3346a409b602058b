package app.ads;

/**
 * The ad event family: onAdImpression is the load, onAdRequestEvent the load failure,
 * onAdRevenueEvent the display, onAdErrorEvent the display failure, onAdBidEvent the click,
 * onAdRevenueEventTimed the close (with the time shown).
 */
public interface AdEventListener {
    void onAdImpression(String unitId, String format, long timestamp, String adType, String adInfo,
                        String revenue, int revenuePrecision, long requestId, String platform,
                        double sortPrice);

    void onAdOpened();

    void onAdRequestEvent(String unitId, String format, String adType, long timestamp);

    void onAdRevenueEvent(String unitId, String format, String adType, String adInfo,
                          String revenue, int revenuePrecision, long requestId, String platform,
                          double sortPrice);

    void onAdRevenueEventTimed(String unitId, String format, String adType, String adInfo,
                               String revenue, int revenuePrecision, long requestId,
                               String platform, double sortPrice, long duration);

    void onAdBidEvent(String unitId, String format, String adType, String adInfo, String revenue,
                      int revenuePrecision, String platform, double sortPrice);

    void onAdErrorEvent(String unitId, String format, String placement, String errName,
                        String errMsg, String errInfo, int errCode, String platform,
                        long duration);
}

package app.ads;

/**
 * Base listener that forwards every ad event to AdEventDispatcher, passing itself as the source. A
 * subclass that overrides a method without calling super stops that event from being dispatched.
 */
public abstract class AdEventListenerAdapter implements AdEventListener {

    @Override
    public void onAdImpression(String unitId, String format, long timestamp, String adType, String adInfo, String revenue, int revenuePrecision, long requestId, String platform, double sortPrice) {
        AdEventDispatcher.onAdImpression(this, unitId, format, timestamp, adType, adInfo, revenue, revenuePrecision, requestId, platform, sortPrice);
    }

    @Override
    public void onAdOpened() {
        AdEventDispatcher.onAdOpened(this);

    }

    @Override
    public void onAdRequestEvent(String unitId, String format, String adType, long timestamp) {
        AdEventDispatcher.onAdRequestEvent(this, unitId, format, adType, timestamp);

    }

    @Override
    public void onAdRevenueEvent(String unitId, String format, String adType, String adInfo, String revenue, int revenuePrecision, long requestId, String platform, double sortPrice) {
        AdEventDispatcher.onAdRevenueEvent(this, unitId, format, adType, adInfo, revenue, revenuePrecision, requestId, platform, sortPrice);

    }

    @Override
    public void onAdRevenueEventTimed(String unitId, String format, String adType, String adInfo, String revenue, int revenuePrecision, long requestId, String platform, double sortPrice, long duration) {
        // Same as onAdRevenueEvent, with the duration passed through unchanged.
        AdEventDispatcher.onAdRevenueEventTimed(this, unitId, format, adType, adInfo, revenue, revenuePrecision, requestId, platform, sortPrice, duration);
    }

    @Override
    public void onAdBidEvent(String unitId, String format, String adType, String adInfo, String revenue, int revenuePrecision, String platform, double sortPrice) {
        AdEventDispatcher.onAdBidEvent(this, unitId, format, adType, adInfo, revenue, revenuePrecision, platform, sortPrice);

    }

    /**
     * Error events carry a placement instead of an ad type.
     */
    @Override
    public void onAdErrorEvent(String unitId, String format, String placement, String errName, String errMsg, String errInfo, int errCode, String platform, long duration) {
        AdEventDispatcher.onAdErrorEvent(this, unitId, format, placement, errName, errMsg, errInfo, errCode, platform, duration);
    }



}

/*
 * Abstract base for ad event listeners that forwards every AdEventListener callback, arguments
 * unchanged and in order, to the matching static AdEventDispatcher method, with this listener as
 * the first argument. A subclass that overrides a callback without calling super stops that event
 * from reaching the dispatcher.
 */
package app.ads;

public abstract class AdEventListenerAdapter implements AdEventListener {

    @Override
    public void onAdLoaded(String adUnitId, String placement, long loadDuration, String adSize, String networkName, String waterfallName, int waterfallCount, long latencyMs, String creativeId, double revenue) {
        AdEventDispatcher.onAdLoaded(this, adUnitId, placement, loadDuration, adSize, networkName, waterfallName, waterfallCount, latencyMs, creativeId, revenue);
    }

    @Override
    public void onAdOpened() {
        AdEventDispatcher.onAdOpened(this);

    }

    @Override
    public void onAdLoadFailed(String adUnitId, String errorInfo, String placement, long loadDuration) {
        AdEventDispatcher.onAdLoadFailed(this, adUnitId, errorInfo, placement, loadDuration);

    }

    @Override
    public void onAdDisplayed(String adUnitId, String placement, String adSize, String networkName, String waterfallName, int waterfallCount, long latencyMs, String creativeId, double revenue) {
        AdEventDispatcher.onAdDisplayed(this, adUnitId, placement, adSize, networkName, waterfallName, waterfallCount, latencyMs, creativeId, revenue);

    }

    @Override
    public void onAdRevenueEventTimed(String adUnitId, String placement, String adSize, String networkName, String waterfallName, int waterfallCount, long latencyMs, String creativeId, double revenue, long duration) {
        // Same as onAdDisplayed, with the duration passed through unchanged.
        AdEventDispatcher.onAdRevenueEventTimed(this, adUnitId, placement, adSize, networkName, waterfallName, waterfallCount, latencyMs, creativeId, revenue, duration);
    }

    @Override
    public void onAdClicked(String adUnitId, String placement, String adSize, String networkName, String waterfallName, int waterfallCount, String creativeId, double revenue) {
        AdEventDispatcher.onAdClicked(this, adUnitId, placement, adSize, networkName, waterfallName, waterfallCount, creativeId, revenue);

    }

    @Override
    public void onAdErrorEvent(String adUnitId, String placement, String errorInfo, String networkName, String networkPlacement, String waterfallName, int errorCode, String creativeId, long duration) {
        AdEventDispatcher.onAdErrorEvent(this, adUnitId, placement, errorInfo, networkName, networkPlacement, waterfallName, errorCode, creativeId, duration);
    }



}

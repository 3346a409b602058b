/*
 * Abstract callback set a rewarded mediation helper reports to: load, open, display, click, hide
 * and reward events, most with the ad unit, placement and the serving network's waterfall details.
 * A subclass must implement each abstract event. Only the video start and completion hooks have
 * empty bodies, so overriding them is optional. The argument lists differ from event to event, so
 * each signature needs checking on its own.
 */
package app.ads;

import com.adsdk.android.ads.rewarded.AdReward;

/**
 * The events a rewarded mediation helper reports to its base class; the video's start and end are
 * no-ops here.
 */
public abstract class AdEventAdapter {
    /**
     * Argument order differs from onAdDisplayed: loadDuration and adSize come right after
     * placement, ahead of the network fields.
     */
    public abstract void onAdLoaded(String adUnitId, String placement, long loadDuration,
                                    String adSize, String networkName, String waterfallName,
                                    int waterfallCount, long latencyMillis, String creativeId,
                                    double revenue);

    public abstract void onAdOpened();

    /**
     * A load failure carries only unit, error text, placement and load duration, with no network
     * or waterfall details.
     */
    public abstract void onAdLoadFailed(String adUnitId, String error, String placement,
                                        long loadDuration);

    public abstract void onAdDisplayed(String adUnitId, String placement, String adSize,
                                       String networkName, String waterfallName, int waterfallCount,
                                       long latencyMillis, String creativeId, double revenue);

    /**
     * The display failure has no latency or revenue; it ends with the creative id and a duration
     * instead.
     */
    public abstract void onAdDisplayFailed(String adUnitId, String error, String placement,
                                           String adSize, String networkName, String waterfallName,
                                           int waterfallCount, String creativeId, long duration);

    public abstract void onAdClicked(String adUnitId, String placement, String adSize,
                                     String networkName, String waterfallName, int waterfallCount,
                                     String creativeId, double revenue);

    /**
     * Same fields as onAdDisplayed, plus shownDuration as the last argument.
     */
    public abstract void onAdHidden(String adUnitId, String placement, String adSize,
                                    String networkName, String waterfallName, int waterfallCount,
                                    long latencyMillis, String creativeId, double revenue,
                                    long shownDuration);

    /**
     * The reward object comes first, ahead of the unit id, unlike the other events that take
     * arguments.
     */
    public abstract void onUserRewarded(AdReward reward, String adUnitId, String placement,
                                        String networkName, String waterfallName,
                                        int waterfallCount, String creativeId, double revenue);

    /** The video started. */
    public void onRewardedVideoStarted() {
    }

    /** The video completed. */
    public void onRewardedVideoCompleted() {
    }
}

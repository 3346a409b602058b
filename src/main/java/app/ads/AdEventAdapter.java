package app.ads;

import com.adsdk.android.ads.rewarded.AdReward;

/**
 * The events a rewarded mediation helper reports to its base class. The names are the ad event
 * family's: onAdRevenueEvent is the load, onAdRequestEvent the load failure, onAdImpression the
 * display, onAdErrorEvent the display failure, onAdBidEvent the click, onAdRevenueEventTimed the
 * close, onAdRewarded the reward; the no-argument onAdClosed and onAdClicked are the video's start
 * and end, no-ops here.
 */
public abstract class AdEventAdapter {
    public abstract void onAdRevenueEvent(String adUnitId, String placement, long requestTimestamp,
                                          String adFormat, String networkName, String sdkVersion,
                                          int mediationType, long bannerAutoRefreshSeconds,
                                          String networkError, double loadTime);

    public abstract void onAdOpened();

    public abstract void onAdRequestEvent(String adUnitId, String networkError, String adFormat,
                                          long timestamp);

    public abstract void onAdImpression(String adUnitId, String placement, String networkName,
                                        String networkCode, String networkInstance, int precision,
                                        long value, String networkName1, double networkError);

    public abstract void onAdErrorEvent(String adUnitId, String networkCode, String networkName,
                                        String networkInstance, String networkName1,
                                        String networkError, int adType, String placement,
                                        long value);

    public abstract void onAdBidEvent(String adUnitId, String placement, String networkName,
                                      String networkCode, String networkInstance, int precision,
                                      String networkName1, double networkCode1);

    public abstract void onAdRevenueEventTimed(String adUnitId, String placement,
                                               String networkName, String networkCode,
                                               String networkInstance, int precision, long value,
                                               String networkName1, double networkError,
                                               long networkCode1);

    public abstract void onAdRewarded(AdReward reward, String adUnitId, String placement,
                                      String networkName, String networkCode, int precision,
                                      String networkInstance, double networkName1);

    /** The video started. */
    public void onAdClosed() {
    }

    /** The video completed. */
    public void onAdClicked() {
    }
}

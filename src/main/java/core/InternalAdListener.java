package core;

/**
 * The events a mediation helper reports to its interstitial base class, with the load, show and
 * network details each one carries.
 */
public interface InternalAdListener {
    void onAdLoaded(String adUnitId, String extra, long requestTimestamp, String fillEndStatus,
                    String networkName, String loadPlacement, int retryAttempt,
                    long loadedTimestamp, String creativeId, double ecpm);

    void onAdOpened();

    void onAdLoadFailed(String adUnitId, String error, String loadPlacement, long requestTimestamp);

    void onAdDisplayed(String adUnitId, String extra, String displayPlacement, String loadPlacement,
                       String networkName, int retryAttempt, long requestTimestamp,
                       String creativeId, double ecpm);

    void onAdDisplayFailed(String adUnitId, String extra, String displayPlacement,
                           String loadPlacement, String networkName, String creativeId,
                           int retryAttempt, String failedEndStatus, long requestTimestamp);

    void onAdClicked(String adUnitId, String extra, String adClickStatus, String loadPlacement,
                     String networkName, int retryAttempt, String creativeId, double ecpm);

    void onAdHidden(String adUnitId, String extra, String displayedPlacement, String loadPlacement,
                    String networkName, int retryAttempt, long requestTimestamp, String creativeId,
                    double ecpm, long displayedTimestamp);
}

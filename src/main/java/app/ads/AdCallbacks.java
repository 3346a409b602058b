package app.ads;

/**
 * Base of the client listeners (banner, MREC, interstitial, rewarded): every callback is a no-op
 * here, so a subclass overrides only the events it wants.
 */
public abstract class AdCallbacks {
    public void onAdLoaded() {
    }

    public void onAdLoadFailed(String code, String error) {
    }

    public void onAdDisplayed() {
    }

    public void onAdDisplayFailed(String code, String error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}

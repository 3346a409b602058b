// Stand-in helper (Google Mobile Ads is not served here; the SDK has no such class): what the
// interstitial, rewarded and app-open stand-ins share. show posts showed, impression, the paid event,
// the reward, then dismissed; a second show fails; a custom-event ad is shown by its adapter.
package com.google.android.gms.ads;

import android.app.Activity;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.function.Consumer;
import java.util.function.Function;

public abstract class FullScreenAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;
    private OnUserEarnedRewardListener rewardListener;
    private Consumer<Activity> mediatedShow;
    private boolean shown;

    protected FullScreenAd(String adUnitId, String adapterClassName) {
        this.adUnitId = adUnitId;
        this.responseInfo = new ResponseInfo(adapterClassName != null ? adapterClassName : MobileAds.adapterClassName());
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    protected void show(Activity activity, OnUserEarnedRewardListener reward) {
        MobileAds.log(getClass().getSimpleName() + ".show " + adUnitId);
        rewardListener = reward;
        if (mediatedShow != null && !shown) {
            shown = true;
            mediatedShow.accept(activity);
            return;
        }
        MobileAds.post(() -> {
            if (shown) {
                events().onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", MobileAds.DOMAIN));
                return;
            }
            shown = true;
            events().onAdShowedFullScreenContent();
            events().onAdImpression();
            paid();
            // The SDK reports a click only when the user taps the ad; here the setClickOnShow
            // setting decides.
            if (MobileAds.clickOnShow()) events().onAdClicked();
            // The SDK grants the reward only once the user has watched enough; here it is granted
            // at once, as part of the show.
            if (rewardListener != null) rewardListener.onUserEarnedReward(MobileAds.reward());
            // Dismissed follows on the next post with no user action, while the SDK reports it
            // only when the user closes the ad.
            MobileAds.post(() -> events().onAdDismissedFullScreenContent());
        });
    }

    private FullScreenContentCallback events() {
        return callback != null ? callback : new FullScreenContentCallback() {};
    }

    private void paid() {
        if (paidListener != null) paidListener.onPaidEvent(MobileAds.paidValue());
    }

    /** The load callback handed to a custom event's adapter: its success loads this ad. */
    @SuppressWarnings("unchecked")
    protected static <T extends FullScreenAd, M, C> MediationAdLoadCallback<M, C> mediated(
            T ad, AdLoadCallback<T> callback, Function<M, Consumer<Activity>> show) {
        FullScreenAd base = ad;
        return new MediationAdLoadCallback<M, C>() {
            @Override
            public C onSuccess(M mediationAd) {
                base.mediatedShow = show.apply(mediationAd);
                MobileAds.post(() -> callback.onAdLoaded(ad));
                return (C) base.new Forward();
            }

            @Override
            public void onFailure(AdError e) {
                MobileAds.post(() -> callback.onAdFailedToLoad(new LoadAdError(e.getCode(), e.getMessage(), e.getDomain())));
            }
        };
    }

    /** What a custom event reports reaches this ad's callbacks. */
    private class Forward implements MediationInterstitialAdCallback, MediationRewardedAdCallback {
        public void reportAdClicked() { events().onAdClicked(); }
        public void reportAdImpression() { events().onAdImpression(); paid(); }
        public void onAdOpened() { events().onAdShowedFullScreenContent(); }
        public void onAdClosed() { events().onAdDismissedFullScreenContent(); }
        public void onAdFailedToShow(AdError error) { events().onAdFailedToShowFullScreenContent(error); }
        public void onUserEarnedReward(RewardItem reward) {
            if (rewardListener != null) rewardListener.onUserEarnedReward(reward);
        }
    }
}

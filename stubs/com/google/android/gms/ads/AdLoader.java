// Stand-in for Google Mobile Ads' AdLoader (the SDK is not served here): a native load posts the ad
// set with MobileAds.setNativeAd (or the failure); a custom-event unit is loaded by its adapter.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final Context context;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener onLoaded;
    private final AdListener listener;

    private AdLoader(Builder builder) {
        context = builder.context;
        adUnitId = builder.adUnitId;
        onLoaded = builder.onLoaded;
        listener = builder.listener;
    }

    /**
     * The request's content is ignored, unlike the SDK, which sends it to its ad server; the
     * outcome here comes only from the unit id and the MobileAds state.
     */
    public void loadAd(AdRequest request) {
        MobileAds.log("AdLoader.loadAd " + adUnitId);
        String[] event = MobileAds.customEvent(adUnitId);
        if (event == null) {
            LoadAdError error = MobileAds.loadError(adUnitId);
            MobileAds.post(() -> {
                MobileAds.log("native " + adUnitId + (error == null ? ": loaded" : ": failed, " + error.getMessage()));
                if (error != null) listener.onAdFailedToLoad(error); else onLoaded.onNativeAdLoaded(MobileAds.nativeAd());
            });
            return;
        }
        MobileAds.adapter(event[0]).loadNativeAd(new MediationNativeAdConfiguration(context, event[1]),
                new MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>() {
                    @Override
                    public MediationNativeAdCallback onSuccess(UnifiedNativeAdMapper mapper) {
                        onLoaded.onNativeAdLoaded(new NativeAd(mapper));
                        return new MediationNativeAdCallback() {
                            public void reportAdClicked() { listener.onAdClicked(); }
                            public void reportAdImpression() { listener.onAdImpression(); }
                            public void onAdOpened() { listener.onAdOpened(); }
                            public void onAdClosed() { listener.onAdClosed(); }
                        };
                    }

                    @Override
                    public void onFailure(AdError e) {
                        listener.onAdFailedToLoad(new LoadAdError(e.getCode(), e.getMessage(), e.getDomain()));
                    }
                });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener onLoaded;
        private AdListener listener = new AdListener() {};

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            onLoaded = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The options are ignored here, while the SDK applies them to the native ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}

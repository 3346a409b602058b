/*
 * Google Mobile Ads instantiates this adapter for the custom event. Each load method builds a
 * format-specific Admob object from the configuration and the load callback, then starts its load.
 * The adapter has no fields of its own; the created object receives the callback it was given.
 */
package app.ads

import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper

/**
 * The custom-event class named in an ad unit's mediation configuration: Google Mobile Ads creates
 * it by name and calls a load method, which creates the Admob ad of that format and starts it.
 */
class AdmobMediationAdapter : Adapter() {

  /**
   * Banner loads hand both the configuration and the banner load callback to AdmobBannerAd.
   */
  override fun loadBannerAd(
          configuration: MediationBannerAdConfiguration,
          callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
  ) = AdmobBannerAd(configuration, callback).loadAd()

  /**
   * This interstitial callback declares nullable type arguments, unlike the banner and rewarded
   * ones.
   */
  override fun loadInterstitialAd(
          configuration: MediationInterstitialAdConfiguration,
          callback: MediationAdLoadCallback<MediationInterstitialAd?, MediationInterstitialAdCallback?>,
  ) = AdmobInterstitialAd(configuration, callback).loadAd()

  /**
   * Rewarded loads hand both the configuration and the rewarded callback to AdmobRewardedAd.
   */
  override fun loadRewardedAd(
          configuration: MediationRewardedAdConfiguration,
          callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>,
  ) = AdmobRewardedAd(configuration, callback).loadAd()

  /**
   * Native ads go through a loader object rather than an ad object, and its callback expects a
   * UnifiedNativeAdMapper.
   */
  override fun loadNativeAd(
          configuration: MediationNativeAdConfiguration,
          callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>,
  ) = AdmobNativeAdLoader(configuration, callback).loadAd()
}

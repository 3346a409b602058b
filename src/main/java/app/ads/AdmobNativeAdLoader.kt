/*
 * Loads a Google Mobile Ads native ad for mediation through an AdLoader and reports the result to
 * the mediation load callback. loadAd rejects an empty placement id, then builds a loader with two
 * parts. Its native-ad handler wraps the loaded ad in an AdmobNativeAdMapper and passes that to
 * onSuccess. Its AdListener forwards load failures, clicks and impressions. The callback returned
 * by onSuccess is kept in nativeCallback, so events that arrive before a successful load are
 * logged but not reported.
 */
package app.ads

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdmobNativeAdLoader(
        private val mediationAdConfiguration: MediationNativeAdConfiguration,
        private val mediationAdLoadCallback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>,
) : UnifiedNativeAdMapper() {

  /**
   * Null until onNativeAdLoaded runs; the listener reads it only through safe calls.
   */
  private var nativeCallback: MediationNativeAdCallback? = null

  val adContext: Context
    get() = mediationAdConfiguration.context
  val placementId: String
    get() = mediationAdConfiguration.placementId

  fun loadAd() {
    // An empty id fails with code 101, and no loader is built.
    if (TextUtils.isEmpty(placementId)) {
      val errorMessage =
              "Failed to load interstitial ad from Admob. Missing or invalid Placement ID."
      val adError = createAdError(101, errorMessage)
      Log.e("AdmobMediationAdapter", adError.toString())
      mediationAdLoadCallback.onFailure(adError)
      return
    }

    val adLoader =
            AdLoader.Builder(adContext, placementId)
                    .forNativeAd { ad -> onNativeAdLoaded(ad) }
                    .withAdListener(
                            object : AdListener() {
                              override fun onAdClicked() {
                                Log.d("AdmobMediationAdapter", "Ad was clicked")
                                nativeCallback?.reportAdClicked()
                              }

                              override fun onAdFailedToLoad(adError: LoadAdError) {
                                Log.d("AdmobMediationAdapter", adError.toString())
                                mediationAdLoadCallback.onFailure(adError)
                              }

                              override fun onAdImpression() {
                                Log.d("AdmobMediationAdapter", "Ad recorded an impression.")
                                nativeCallback?.reportAdImpression()
                              }
                            }
                    )
                    .withNativeAdOptions(NativeAdOptions.Builder().build())
                    .build()

    // Starts the request; the results arrive later through the handler and listener registered
    // above.
    adLoader.loadAd(AdRequest.Builder().build())
  }

  private fun onNativeAdLoaded(ad: NativeAd) {
    Log.d("AdmobMediationAdapter", "Ad was loaded.")

    // Mediation receives this wrapper, not the loader itself, built from the loaded ad and the
    // configuration's context.
    val admobNativeAdMapper = AdmobNativeAdMapper(ad, adContext)
    nativeCallback = mediationAdLoadCallback.onSuccess(admobNativeAdMapper)
  }
}

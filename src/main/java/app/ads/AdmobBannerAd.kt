/*
 * Adapts a Google Mobile Ads banner to the mediation banner interface. The constructor builds an
 * AdView with this object as its listener, and loadAd checks the placement id and starts the
 * request. The listener overrides then report the outcome to the mediation load callback. A
 * successful load hands this object to onSuccess, and later impressions and clicks are forwarded
 * to the callback that onSuccess returns.
 */
package app.ads

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

class AdmobBannerAd(
        private val mediationAdConfiguration: MediationBannerAdConfiguration,
        private val mediationAdLoadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
) : AdListener(), MediationBannerAd {

  private var bannerCallback: MediationBannerAdCallback? = null

  /**
   * Built during construction. adContext and placementId are getters without backing fields, so
   * reading them here and in init, before their declarations, works.
   */
  private val bannerView = AdView(adContext)

  init {
    bannerView.adUnitId = placementId
    bannerView.adSize = mediationAdConfiguration.adSize
    bannerView.adListener = this
  }

  val adContext: Context
    get() = mediationAdConfiguration.context
  val placementId: String
    get() = mediationAdConfiguration.placementId

  override fun getView(): View {
    return bannerView
  }

  fun loadAd() {

    // An empty id fails the load with code 101 before any request is made.
    if (TextUtils.isEmpty(placementId)) {
      val errorMessage = "Failed to load banner ad from Admob. Missing or invalid Placement ID."
      val adError = createAdError(101, errorMessage)
      Log.e("AdmobMediationAdapter", adError.toString())
      mediationAdLoadCallback.onFailure(adError)
      return
    }

    val adRequest = AdRequest.Builder().build()
    bannerView.loadAd(adRequest)
  }

  override fun onAdLoaded() {
    Log.d("AdmobMediationAdapter", "Ad was loaded.")
    bannerCallback = mediationAdLoadCallback.onSuccess(this)
  }

  override fun onAdFailedToLoad(adError: LoadAdError) {
    Log.d("AdmobMediationAdapter", adError.toString())
    mediationAdLoadCallback.onFailure(adError)
  }

  override fun onAdImpression() {
    Log.d("AdmobMediationAdapter", "Ad recorded an impression.")
    bannerCallback?.reportAdImpression()
  }

  override fun onAdClicked() {
    Log.d("AdmobMediationAdapter", "Ad was clicked.")
    bannerCallback?.reportAdClicked()
  }
}

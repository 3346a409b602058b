/*
 * Loads and shows a Google Mobile Ads rewarded ad on behalf of mediation. loadAd must run first:
 * it rejects an empty placement id, or else stores the loaded RewardedAd, passes this object to
 * onSuccess and keeps the callback that comes back. showAd then attaches a full-screen callback
 * that forwards lifecycle events, shows the ad on an Activity and forwards the earned reward. The
 * rewardedAd field is cleared on load failure, on dismissal and on show failure, so any later show
 * reports failure instead of showing.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdmobRewardedAd(
        private val mediationAdConfiguration: MediationRewardedAdConfiguration,
        private val mediationAdLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>,
) : MediationRewardedAd {

  /**
   * Set only by a successful load; null means there is nothing to show.
   */
  private var rewardedAd: RewardedAd? = null

  /**
   * Returned by onSuccess. It stays null after a failed load, so events forwarded through it are
   * then dropped.
   */
  private var rewardedCallback: MediationRewardedAdCallback? = null

  val adContext: Context
    get() = mediationAdConfiguration.context
  val placementId: String
    get() = mediationAdConfiguration.placementId

  fun loadAd() {

    if (TextUtils.isEmpty(placementId)) {
      val errorMessage =
              "Failed to load interstitial ad from Admob. Missing or invalid Placement ID."
      val adError = createAdError(101, errorMessage)
      Log.e("AdmobMediationAdapter", adError.toString())
      mediationAdLoadCallback.onFailure(adError)
      return
    }

    val adRequest = AdRequest.Builder().build()

    RewardedAd.load(
            adContext,
            placementId,
            adRequest,
            object : RewardedAdLoadCallback() {
              override fun onAdLoaded(rewardedAd: RewardedAd) {
                Log.d("AdmobMediationAdapter", "Ad was loaded.")
                // The ad is stored before onSuccess, so it is already in place by the time
                // mediation holds this object.
                this@AdmobRewardedAd.rewardedAd = rewardedAd
                rewardedCallback = mediationAdLoadCallback.onSuccess(this@AdmobRewardedAd)
              }

              override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("AdmobMediationAdapter", adError.toString())
                rewardedAd = null
                mediationAdLoadCallback.onFailure(adError)
              }
            }
    )
  }

  override fun showAd(context: Context) {

    // Attached before show, so every full-screen event of this showing is forwarded; when no ad is
    // loaded, nothing is attached.
    rewardedAd?.run {
      fullScreenContentCallback =
              object : FullScreenContentCallback() {
                override fun onAdClicked() {
                  Log.d("AdmobMediationAdapter", "Ad was clicked.")
                  rewardedCallback?.reportAdClicked()
                }

                override fun onAdDismissedFullScreenContent() {
                  Log.d("AdmobMediationAdapter", "Ad dismissed fullscreen content.")
                  // Clearing the field makes any later showAd take the failure branch below.
                  rewardedAd = null
                  rewardedCallback?.onAdClosed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                  Log.e("AdmobMediationAdapter", "Ad failed to show fullscreen content.")
                  rewardedAd = null
                  rewardedCallback?.onAdFailedToShow(adError)
                }

                override fun onAdImpression() {
                  Log.d("AdmobMediationAdapter", "Ad recorded an impression.")
                  rewardedCallback?.reportAdImpression()
                }

                override fun onAdShowedFullScreenContent() {
                  Log.d("AdmobMediationAdapter", "Ad showed fullscreen content.")
                  rewardedCallback?.onAdOpened()
                }
              }
    }

    // Showing needs an Activity; with any other Context or no loaded ad, nothing is shown and
    // mediation hears that the show failed.
    if (rewardedAd != null && context is Activity) {
      rewardedAd!!.show(context) { rewardItem -> handleUserEarnedReward(rewardItem) }
    } else {
      Log.d("TAG", "The interstitial ad wasn't ready yet.")
      // Code 101 is reported through the stored callback when there is no ad or the context is not
      // an Activity.
      rewardedCallback?.onAdFailedToShow(createAdError(101, "The rewarded ad wasn't ready yet."))
    }
  }

  /**
   * Runs from the reward listener given to show and forwards the item unchanged to mediation.
   */
  private fun handleUserEarnedReward(rewardItem: RewardItem) {
    Log.d("AdmobMediationAdapter", "User earned reward.")
    rewardedCallback?.onUserEarnedReward(rewardItem)
  }
}

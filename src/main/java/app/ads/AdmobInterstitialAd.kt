/*
 * Wraps a Google Mobile Ads interstitial so it can serve as a mediation interstitial. loadAd
 * fetches the ad for the configured placement and reports success or failure to the mediation load
 * callback. showAd then displays the ad and relays its full-screen events. The event callback
 * returned by onSuccess is kept in adCallback and used for every later report, so loadAd must
 * succeed before showAd can report anything. The loaded ad is cleared on load failure, dismissal
 * or show failure, so each loaded ad is shown at most once.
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
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration

class AdmobInterstitialAd(
    private val adConfiguration: MediationInterstitialAdConfiguration,
    private val adLoadCallback: MediationAdLoadCallback<MediationInterstitialAd?, MediationInterstitialAdCallback?>
) : MediationInterstitialAd {

    /**
     * Set only by a successful load. It is null before that, and again after the ad is dismissed
     * or fails to show, which sends showAd to its not-ready branch.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Returned by the mediation load callback on success. It stays null if loading never succeeds,
     * and then every adCallback?. call does nothing.
     */
    private var adCallback : MediationInterstitialAdCallback? = null

    private val context : Context get() {
        return adConfiguration.context
    }

    private val placementId : String get() {
        return adConfiguration.placementId
    }

    fun loadAd() {
        // An empty or null placement is rejected before any request is made, and code 101 goes
        // straight to the load callback.
        if (TextUtils.isEmpty(placementId)) {
            val error = createAdError(
                101,
                "Failed to load interstitial ad from Admob. Missing or invalid Placement ID."
            )
            Log.e("AdmobMediationAdapter", error.toString())
            adLoadCallback.onFailure(error)
            return
        }

        val adRequest = AdRequest.Builder()
            .build()

        InterstitialAd.load(context, placementId, adRequest, object: InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                Log.d("AdmobMediationAdapter", "Ad was loaded.")

                interstitialAd = ad

                // onSuccess hands back the event callback for this ad; storing it here is what
                // lets showAd forward clicks, impressions, opens and closes.
                adCallback = adLoadCallback.onSuccess(this@AdmobInterstitialAd)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("AdmobMediationAdapter", adError.toString())
                interstitialAd = null

                adLoadCallback.onFailure(adError)
            }
        })
    }

    override fun showAd(context: Context) {
        // The callback is installed before show is called so the first events from showing are
        // caught. If no ad is loaded, the safe call skips this and the else branch below runs.
        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d("AdmobMediationAdapter", "Ad was clicked.")
                adCallback?.reportAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                Log.d("AdmobMediationAdapter", "Ad dismissed fullscreen content.")
                interstitialAd = null
                adCallback?.onAdClosed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when ad fails to show.
                Log.e("AdmobMediationAdapter", "Ad failed to show fullscreen content.")
                // As with dismissal, a failed show also drops the ad, so the same ad is not shown
                // again by a later call.
                interstitialAd = null
                adCallback?.onAdFailedToShow(adError)
            }

            override fun onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d("AdmobMediationAdapter", "Ad recorded an impression.")
                adCallback?.reportAdImpression()
            }

            override fun onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d("AdmobMediationAdapter", "Ad showed fullscreen content.")

                adCallback?.onAdOpened()
            }
        }

        // Here context is the parameter, which shadows the configuration context, so the parameter
        // must be an Activity for the ad to show; otherwise mediation hears that the show failed.
        if (interstitialAd != null && context is Activity) {
            interstitialAd?.show(context)
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
            // This report reaches mediation only if adCallback was set by a successful load.
            adCallback?.onAdFailedToShow(createAdError(101, "The interstitial ad wasn't ready yet."))
        }
    }
}

/*
 * Acts as the single process-wide entry point that picks a consent manager and forwards consent
 * calls to it. initialize must run first. Until then consentManager is null, so preload does
 * nothing and showConsentDialog and isGdprSubject return false.
 */
package app.ads

import android.app.Activity
import android.content.Context
import com.adsdk.android.ads.gdpr.ConsentCheckResultListener
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback
import com.adsdk.android.ads.gdpr.GDPRTool
import com.adsdk.android.ads.gdpr.GdprToolConfig

object GdprManager {

    private var consentManager: ConsentManager? = null
    private var privacyPolicyUrl: String? = null

    fun getPrivacyPolicyUrl() = privacyPolicyUrl

    fun initialize(activity: Activity, defaultGDPRTool: GDPRTool, privacyPolicyUrl: String?, listener: ConsentCheckResultListener?) {
        GdprToolConfig.load(activity)
        this.privacyPolicyUrl = privacyPolicyUrl
        // A tool stored in GdprToolConfig overrides the default passed in; GdprToolConfig.load is
        // called before this lookup.
        val finalGDPRTool = defaultGDPRTool.run {
            GdprToolConfig.getGdprTool() ?: defaultGDPRTool
        }.also {
            SdkLog.logDebug("Init consent manger with:" + it.name)
        }

        // The when has no else branch, so it covers every GDPRTool value. Calling initialize again
        // replaces the previous manager.
        consentManager =  when (finalGDPRTool) {
            GDPRTool.MAX -> {
                MaxConsentManager()
            }
            GDPRTool.GOOGLE_UMP -> {
                GoogleConsentManager()
            }
        }
        consentManager?.checkConsent(activity, listener)
    }

    fun preload(context: Context) {
        consentManager?.notifyConsentResult(context)
    }

    fun showConsentDialog(activity: Activity, force: Boolean, callback: ConsentDialogDismissCallback?) : Boolean {
        return consentManager?.showConsentDialog(activity, force ,callback) ?: false
    }

    fun isGdprSubject(): Boolean {
        return consentManager?.isSubjectToGdpr() ?: false
    }

}

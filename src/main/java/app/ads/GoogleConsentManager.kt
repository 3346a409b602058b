/*
 * Implements the consent manager on Google's User Messaging Platform. checkConsent fetches consent
 * info and reports whether the user is subject to GDPR, and showConsentDialog presents either the
 * privacy options form or the consent form. Being subject to GDPR is measured as whether a consent
 * form is available, both in the check result and in isSubjectToGdpr. consentInformation is set by
 * checkConsent, so calls made before it report false. Each step is also logged as an analytics
 * event through one shared Bundle.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.adsdk.android.ads.gdpr.ConsentCheckResultListener
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class GoogleConsentManager : ConsentManager {

    private var consentInformation: ConsentInformation? = null

    /**
     * This Bundle is shared by every event. Keys put by one event stay for later ones; for
     * example, consent_show_dialog also carries subject_to_gdpr once the check has finished.
     */
    private val eventParams = Bundle().apply {
        putString("platform", "google")
    }

    override fun checkConsent(
        activity: Activity,
        listener: ConsentCheckResultListener?
    ) {
        // Set tag for under age of consent. false means users are not under age
        // of consent.
        logInit(activity)
        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        // Assigned before the update request so that the success lambda and later calls read the
        // same instance.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity)

        consentInformation?.run {
            this.requestConsentInfoUpdate(
                activity,
                params,
                {
                    // A null consentInformation counts as not subject.
                    val isSubjectToGDPR = (consentInformation?.isConsentFormAvailable() ?: false)
                    listener?.onConsentCheckResult(isSubjectToGDPR)
                    SdkLog.logDebugWithTag(LOG_TAG ,"Consent check result, isSubjectToGDPR:$isSubjectToGDPR")
                    logInitFinished(activity, isSubjectToGDPR)
                },
                { formError ->
                    listener?.onConsentCheckResult(false)
                    // On a request error the listener has already been told false, so a failed
                    // check is treated the same as not subject.
                    SdkLog.logErrorWithTag(LOG_TAG ,"Request consent error:" + formError.message)
                    logConsentError(activity, formError.message)
                },
            )
        }
    }

    /**
     * Nothing happens here for this manager; GdprManager.preload reaches this method.
     */
    override fun notifyConsentResult(context: Context) {
        // Do nothing
    }

    override fun isSubjectToGdpr(): Boolean {
        // let runs only when consentInformation is null; it logs a warning and answers false.
        return consentInformation?.isConsentFormAvailable() ?: let {
            SdkLog.logWarningWithTag(LOG_TAG, "Checking gdpr subject before consent initialized")
            false
        }
    }

    override fun showConsentDialog(activity: Activity, force: Boolean, callback: ConsentDialogDismissCallback?): Boolean {
        var willShow = false
        // With force set, UserMessagingPlatform.showPrivacyOptionsForm runs regardless of consent
        // status. The return value only reflects whether a form is available.
        if (force) {
            // The form is launched on the main scope, so willShow is computed and returned before
            // the form appears or is dismissed.
            MainScope().launch {
                UserMessagingPlatform.showPrivacyOptionsForm(activity
                ) { formError ->
                    consentInformation?.let {
                        SdkLog.logDebugWithTag(LOG_TAG, "On consent result, status:" + it.consentStatus)
                    }
                    callback?.onDismiss()
                    logConsentDismissed(activity, consentInformation?.consentStatus)
                }
            }
            willShow = consentInformation?.isConsentFormAvailable() == true
        } else {
            // Without force, UserMessagingPlatform.loadAndShowConsentFormIfRequired runs only when a
            // form is available and the consent status is REQUIRED.
            willShow = consentInformation?.let {
                // For example, a form that is available with status OBTAINED gives false. Then
                // nothing launches and the dismiss callback never fires.
                it.isConsentFormAvailable == true && it.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
            } ?: false

            if (willShow) {
                MainScope().launch {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity
                    ) { formError ->
                        consentInformation?.let {
                            SdkLog.logDebugWithTag(LOG_TAG, "On consent result, status:" + it.consentStatus)
                        }
                        callback?.onDismiss()
                        logConsentDismissed(activity, consentInformation?.consentStatus)
                    }
                }
            }
        }
        // Logged for both branches, with the force flag and the computed willShow.
        logShowDialog(activity, force, willShow)
        return willShow
    }

    private fun logConsentDismissed(context: Context, consentStatus: Int?) {
        consentStatus?.let {
            // The status is added only when it is known; a null status leaves any earlier value in
            // the bundle.
            eventParams.putInt("google_consent_status", consentStatus)
        }
        AdEventTracker.logEvent("consent_dialog_dismissed", eventParams)
    }

    private fun logConsentError(context: Context, errorMsg: String?) {
        errorMsg?.let {
            eventParams.putString("error_msg", errorMsg)
        }
        AdEventTracker.logEvent("consent_error", eventParams)
    }

    private fun logInitFinished(context: Context, subjectToGdpr: Boolean) {
        eventParams.putBoolean("subject_to_gdpr", subjectToGdpr)
        AdEventTracker.logEvent("consent_init_finish", eventParams)
    }

    private fun logShowDialog(context: Context, forceToShow: Boolean, willShow: Boolean) {
        eventParams.putBoolean("force_to_show", forceToShow)
        eventParams.putBoolean("will_show", willShow)
        AdEventTracker.logEvent("consent_show_dialog", eventParams)
    }

    private fun logInit(context: Context) {
        AdEventTracker.logEvent("consent_init", eventParams)
    }

    companion object {
        const val LOG_TAG = "GoogleConsentManager"
    }

}

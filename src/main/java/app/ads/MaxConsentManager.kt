/*
 * Implements the consent contract on top of the AppLovin SDK configuration and
 * ConsentDialogManager. checkConsent must come first, because it stores the application context
 * that isSubjectToGdpr needs, along with the listener. It reports at once when either ad SDK is
 * already initialized; otherwise notifyConsentResult has to be called later. showConsentDialog
 * uses GDPR applicability to choose between a forced consent dialog and an optional privacy
 * dialog. Progress is logged as events that all share one Bundle.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.adsdk.android.ads.gdpr.ConsentCheckResultListener
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.google.android.gms.common.ConnectionResult

class MaxConsentManager : ConsentManager {

    private var consentListener: ConsentCheckResultListener? = null
    private var context: Context? = null
    /**
     * A single Bundle is reused for every event, so keys set by one log call, such as
     * subject_to_gdpr, stay in it for later events.
     */
    private val eventParams = Bundle().apply {
        putString("platform", "max")
    }

    companion object {
        private const val TAG = "MaxConsentManager"
    }

    /**
     * Acts once per listener: the listener is cleared after it is called, so repeated calls do
     * nothing until checkConsent sets a new one. When GDPR applies, default consent is applied
     * after the listener hears the result.
     */
    override fun notifyConsentResult(context: Context) {
        consentListener?.let {
            val subjectToGdpr = isSubjectToGdpr()
            consentListener?.onConsentCheckResult(subjectToGdpr)
            consentListener = null

            if (subjectToGdpr) {
                GdprConsentHelper.applyDefaultGdprConsent(context)
            }

            logConsentInitFinish(context, subjectToGdpr)
        }
    }

    override fun checkConsent(activity: Activity, listener: ConsentCheckResultListener?) {
        this.context = activity.applicationContext
        logConsentInit(activity)
        consentListener = listener
        // If neither SDK is initialized yet, the listener waits for a later notifyConsentResult
        // call.
        if (AppLovinAdSdk.getInstance().isSdkInitialed() || AdMobSdk.getInstance().isSdkInitialed()) {
            notifyConsentResult(activity)
        }
    }

    /**
     * Checks whether GDPR applies to the current user according to the AppLovin SDK configuration.
     *
     * @return `true` if GDPR applies, `false` otherwise
     */
    override fun isSubjectToGdpr(): Boolean {
        // Returns false when checkConsent has not stored a context or Play services are
        // unavailable; the inner return leaves the function directly. With Play services available
        // and a configuration whose consentDialogState is APPLIES, the result is true. This holds
        // even if AppLovin is not initialized, which is only logged as a warning.
        return context?.let { context ->
            return if (PlayServicesUtil.checkAvailability(context) == ConnectionResult.SUCCESS) {
                if (!AppLovinSdk.getInstance(context).isInitialized) {
                    SdkLog.logWarningWithTag(
                        TAG,
                        "Checking gdpr subject before consent initialized"
                    )
                }
                val configuration: AppLovinSdkConfiguration? =
                    AppLovinSdk.getInstance(context).configuration
                configuration?.consentDialogState == AppLovinSdkConfiguration.ConsentDialogState.APPLIES
            } else false
        } ?: false
    }

    override fun showConsentDialog(
        activity: Activity,
        force: Boolean,
        consentDialogDismissCallback: ConsentDialogDismissCallback?
    ): Boolean {
        var willShow = false
        val subjectToGdpr = isSubjectToGdpr()
        SdkLog.logDebug("OxAdSdk isShowDialog = " + ConsentDialogManager.getInstance(activity).isDialogShowing)
        // When GDPR does not apply or a dialog is already on screen, nothing is shown, no event is
        // logged and false is returned.
        if (subjectToGdpr && !ConsentDialogManager.getInstance(activity).isDialogShowing) {
            SdkLog.logDebug("OxAdSdk isShowDialog == ")
            ConsentDialogManager.getInstance(activity).setConsentGiven(force)
            if (force) {
                ConsentDialogManager.getInstance(activity).showConsentDialog(activity) {
                    onDismissForced(consentDialogDismissCallback, this, activity)
                }
                willShow = true
            } else {
                // Without force, the privacy dialog appears only while consent is undecided, and
                // the return value reports whether it did.
                willShow = ConsentDialogManager.getInstance(activity).isConsentUndecided
                if (willShow) {
                    ConsentDialogManager.getInstance(activity).showPrivacyDialog(activity) {
                        onDismissOptional(consentDialogDismissCallback, this, activity)
                    }
                }
            }
            logConsentShowDialog(activity, force, willShow)
        }
        return willShow
    }

    /**
     * Called when Consent Dialog is dismissed by the user
     */
    private fun onDismissForced(
        consentDialogDismissCallback: ConsentDialogDismissCallback?,
        consentManager: MaxConsentManager,
        activity: Activity,
    ) {
        consentDialogDismissCallback?.onDismiss()
        consentManager.logConsentDismissed(activity)
    }

    private fun onDismissOptional(
        consentDialogDismissCallback: ConsentDialogDismissCallback?,
        consentManager: MaxConsentManager,
        activity: Activity,
    ) {
        consentDialogDismissCallback?.onDismiss()
        consentManager.logConsentDismissed(activity)
    }

    private fun logConsentInit(context: Context) {
        AdEventTracker.logEvent("consent_init", eventParams)
    }

    private fun logConsentInitFinish(context: Context, subjectToGdpr: Boolean) {
        eventParams.putBoolean("subject_to_gdpr", subjectToGdpr)
        AdEventTracker.logEvent("consent_init_finish", eventParams)
    }

    private fun logConsentShowDialog(context: Context, forceToShow: Boolean, willShow: Boolean) {
        eventParams.putBoolean("force_to_show", forceToShow)
        eventParams.putBoolean("will_show", willShow)
        AdEventTracker.logEvent("consent_show_dialog", eventParams)
    }

    private fun logConsentDismissed(context: Context) {
        AdEventTracker.logEvent("consent_dialog_dismissed", eventParams)
    }
}

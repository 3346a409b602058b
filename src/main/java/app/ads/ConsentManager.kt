/*
 * Declares the consent operations a platform must supply: checking consent with a result listener,
 * notifying that result, reporting whether GDPR applies, and showing a consent dialog.
 */
package app.ads

import android.app.Activity
import android.content.Context
import com.adsdk.android.ads.gdpr.ConsentCheckResultListener
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback

interface ConsentManager {

  fun notifyConsentResult(context: Context)

  fun checkConsent(activity: Activity, listener: ConsentCheckResultListener?)

  fun isSubjectToGdpr(): Boolean

  fun showConsentDialog(
    activity: Activity,
    force: Boolean,
    consentDialogDismissCallback: ConsentDialogDismissCallback?
  ): Boolean

}

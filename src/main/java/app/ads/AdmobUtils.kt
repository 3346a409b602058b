package app.ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import org.json.JSONObject

// Reads the placement id from the JSON held in the "parameter" server parameter; empty when absent or invalid.
val MediationAdConfiguration.placementId: String
  get() {
    // Bundle.getString gives null for a missing key, which also yields an empty id.
    val placementIdJson: String = serverParameters.getString("parameter") ?: return ""
    return try {
      val jsonObject = JSONObject(placementIdJson)
      jsonObject.getString("placementId")
    } catch (e: Exception) {
      ""
    }
  }

/**
 * Every adapter error uses this fixed domain; callers choose the code, e.g. 101 for a missing
 * placement id.
 */
fun createAdError(errorCode: Int, errorMessage: String) =
        AdError(errorCode, errorMessage, "com.adsdk.customadapters.admob.admob2admob")

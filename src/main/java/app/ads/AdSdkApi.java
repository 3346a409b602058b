/*
 * Contract each mediation backend implements. Through it, the manager can initialize the backend,
 * pass settings such as mute, user id, game level and consent, open its debugger, and read back
 * its configuration.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.config.OxSdkConfiguration;

/**
 * One mediation SDK behind OxAdSdkManager: AppLovinAdSdk (MAX) or AdMobSdk.
 */
public interface AdSdkApi {
    void enableDebug(boolean enable);

    String getSdkVersion();

    boolean isSdkInitialed();

    /**
     * AppLovinAdSdk accepts a null listener here and still starts initialization.
     */
    void initialize(@NonNull Context appContext, @Nullable OnSdkInitializationListener listener);

    void setExtraParameter(Context context, String key, String value);

    void setMute(Context context, boolean mute);

    void setGameLevel(Context context, int level);

    void setUserId(Context context, String userId);

    /**
     * The consent flag comes before the context, the reverse of the other setters.
     */
    void setHasUserConsent(boolean consent, Context context);

    boolean shouldShowConsentDialog();

    void showMediationDebugger(Activity activity);

    OxSdkConfiguration getSdkConfiguration();
}

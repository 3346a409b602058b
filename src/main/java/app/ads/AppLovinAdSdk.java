/*
 * AdSdkApi implementation over AppLovin MAX, held as a lazily created process singleton.
 * initialize records the application context and queues listeners while a MAX initialization is in
 * flight. On completion it copies MAX's consent dialog state into the shared configuration, sets
 * initialized, notifies and clears the queue, then preloads GDPR data. Most setters reach
 * AppLovinSdk through the context they are passed. enableDebug uses the context stored by
 * initialize and does nothing before that.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.config.OxSdkConfiguration;
import com.adsdk.android.ads.config.OxSdkConfigurationImpl;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;

/**
 * Ad SDK facade backed by AppLovin MAX, the twin of AdMobSdk. Use the one shared instance from
 * getInstance().
 */
public class AppLovinAdSdk implements AdSdkApi {
    /**
     * The volatile field lets double-checked locking work without another thread seeing a partly
     * built instance.
     */
    public static volatile AppLovinAdSdk instance;
    /**
     * Volatile so a thread calling isSdkInitialed sees the flag set inside the MAX completion
     * callback.
     */
    public volatile boolean initialized;
    public final OxSdkConfigurationImpl configuration = new OxSdkConfigurationImpl();
    /**
     * For example, with listeners A then B before completion: A makes the size 1 and starts MAX, B
     * makes it 2 and returns, and both fire on completion.
     */
    public final ArrayList<OnSdkInitializationListener> initListeners = new ArrayList<>();
    public Context context;

    public static AppLovinAdSdk getInstance() {
        if (null == instance) {
            synchronized (AppLovinAdSdk.class) {
                if (null == instance) {
                    instance = new AppLovinAdSdk();
                }
            }
        }
        return instance;
    }

    /** Turns AppLovin's verbose logging off while a full-screen ad shows. */
    public static void disableCoreLogging(Context context) {
        // Static and driven by the passed context, so it works even before initialize has stored
        // one.
        AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(false);
    }

    @Override
    public void enableDebug(boolean enable) {
        if (context != null) {
            AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(enable);
        }
    }

    @Override
    public String getSdkVersion() {
        return SdkInfo.getVersion(this);
    }

    @Override
    public boolean isSdkInitialed() {
        return initialized;
    }

    /**
     * Listeners wait in initListeners until MAX reports completion; each fires once. A call after
     * completion answers at once.
     */
    @Override
    public void initialize(@NonNull Context appContext, @Nullable OnSdkInitializationListener listener) {
        // Stores the application context so the singleton holds no Activity; enableDebug and the
        // completion callback both use it.
        this.context = appContext.getApplicationContext();
        if (isSdkInitialed()) {
            if (listener != null) listener.onInitializationComplete();
            return;
        }
        if (listener != null) {
            initListeners.add(listener);
        }
        if (initListeners.size() > 1) {
            return; // already initializing
        }
        Log.i("OxAdSdk", getSdkVersion() + " (MAX) is initializing...");
        // At start, verbose logging follows the SDK's own log switch.
        AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(SdkLog.enabled);
        AppLovinSdk.getInstance(context).initializeSdk(sdkConfiguration -> {
            // Maps MAX's consent state onto the SDK enum by constant name; valueOf throws
            // IllegalArgumentException if MAX reports a name that enum lacks.
            configuration.setConsentDialogState(OxSdkConfiguration.ConsentDialogState.valueOf(
                    sdkConfiguration.getConsentDialogState().name()));
            // The flag is set before listeners run, so a listener that calls isSdkInitialed or
            // initialize already sees true.
            initialized = true;
            Log.i("OxAdSdk", getSdkVersion() + " (MAX) initialization completed.");
            // Iterates over a copy, so changes to initListeners during notification do not disturb
            // the loop.
            for (OnSdkInitializationListener temp : new ArrayList<>(initListeners)) {
                if (temp != null) temp.onInitializationComplete();
            }
            initListeners.clear();
            GdprManager.INSTANCE.preload(context);
        });
    }

    @Override
    public void setExtraParameter(Context context, String key, String value) {
        AppLovinSdk.getInstance(context).getSettings().setExtraParameter(key, value);
    }

    @Override
    public void setMute(Context context, boolean mute) {
        AppLovinSdk.getInstance(context).getSettings().setMuted(mute);
    }

    @Override
    public void setGameLevel(Context context, int level) {
        SdkInfo.setGameLevel(this, context, level);
    }

    @Override
    public void setUserId(Context context, String userId) {
        AppLovinSdk.getInstance(context).getSettings().setUserIdentifier(userId);
    }

    @Override
    public void setHasUserConsent(boolean consent, Context context) {
        AppLovinPrivacySettings.setHasUserConsent(consent, context);
    }

    @Override
    public boolean shouldShowConsentDialog() {
        // True only when the state copied from MAX at initialization is APPLIES.
        return getSdkConfiguration().getConsentDialogState() == OxSdkConfiguration.ConsentDialogState.APPLIES;
    }

    @Override
    public void showMediationDebugger(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    @Override
    public OxSdkConfigurationImpl getSdkConfiguration() {
        return configuration;
    }
}

/*
 * Lazily created singleton that initializes Google Mobile Ads and tracks whether that has
 * finished. initialize stores the application context and answers at once when already
 * initialized. Otherwise it queues the caller's listener and either completes on the spot, if
 * MobileAds already reports READY, or starts MobileAds.initialize, whose callback runs
 * onSdkInitialized. Both completion paths set the initialized flag, log, notify and then clear the
 * queued listeners, and preload GdprManager. The shared configuration object drives
 * shouldShowConsentDialog.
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.ArrayList;
import java.util.Map;

public class AdMobSdk implements AdSdkApi {
    /**
     * Written only inside the class lock in getInstance; volatile so the unlocked first check sees
     * a fully built instance.
     */
    public static volatile AdMobSdk instance;
    // Logs the adapter statuses after initialization when enabled.
    public boolean debugEnabled = false;
    public volatile boolean initialized;
    public final OxSdkConfigurationImpl configuration = new OxSdkConfigurationImpl();
    /**
     * Listeners waiting for completion; cleared after each notification pass so none is called
     * twice.
     */
    public final ArrayList<OnSdkInitializationListener> initListeners = new ArrayList<>();
    public Context context;

    public static AdMobSdk getInstance() {
        if (null == instance) {
            synchronized (AdMobSdk.class) {
                if (null == instance) {
                    instance = new AdMobSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Runs from the MobileAds.initialize callback; the adapter statuses are only logged when
     * debugEnabled is set.
     */
    private void onSdkInitialized(String mediationSdk, Context appContext, InitializationStatus initializationStatus) {
        initialized = true;
        // show log on logcat.
        Log.i("OxAdSdk", getSdkVersion() + " (" + mediationSdk + ") initialization completed.");
        // show the details of the integrated adapters
        if (debugEnabled) {
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                AdapterStatus status = statusMap.get(adapterClass);
                if (status != null) {
                    Log.d("OxAdSdk", String.format("Adapter name: %s, Description: %s, Latency: %d, Sate: %s", adapterClass, status.getDescription(), status.getLatency(), status.getInitializationState()));
                }
            }
        }
        // notify the waiting listeners.
        for (OnSdkInitializationListener listener : initListeners) {
            if (listener != null) {
                listener.onInitializationComplete();
            }
        }
        // Cleared after the loop so a later initialize call does not notify these listeners again.
        initListeners.clear();
        // preload gdpr.
        GdprManager.INSTANCE.preload(appContext);
    }

    @Override
    public void enableDebug(final boolean enable) {
        debugEnabled = enable;
    }

    @Override
    public String getSdkVersion() {
        return SdkInfo.getVersion(this);
    }

    @Override
    public boolean isSdkInitialed() {
        return initialized;
    }

    @Override
    public void initialize(@NonNull final Context appContext, @Nullable final OnSdkInitializationListener listener) {
        // The application context is kept, so an Activity passed in is not held by the singleton.
        this.context = appContext.getApplicationContext();
        // has been initialized.
        if (isSdkInitialed() && listener != null) {
            listener.onInitializationComplete();
            return;
        }
        // start log on logcat.
        Log.i("OxAdSdk", getSdkVersion() + " (AdMob) is initializing...");
        // Reset before any work so isSdkInitialed reports false until one of the completion paths
        // sets it.
        initialized = false;
        // start to initialize admob sdk here.
        final String mediationSdk = "AdMob";
        if (listener != null) {
            initListeners.add(listener);
        }
        // MobileAds may already be ready; in that case complete at once.
        try {
            InitializationStatus initializationStatus = MobileAds.getInitializationStatus();
            if (initializationStatus != null) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                // Only the MobileAds entry itself is checked; a missing entry or any state other
                // than READY falls through to MobileAds.initialize.
                AdapterStatus status = statusMap.get("com.google.android.gms.ads.MobileAds");
                @Nullable final AdapterStatus.State adapterState = status != null ? status.getInitializationState() : null;
                // Mirrors onSdkInitialized but without the debug adapter log.
                if (AdapterStatus.State.READY == adapterState) {
                    initialized = true;
                    // show log on logcat.
                    Log.i("OxAdSdk", getSdkVersion() + " (" + mediationSdk + ") initialization completed.");
                    // notify the waiting listeners.
                    for (OnSdkInitializationListener waitingListener : initListeners) {
                        if (waitingListener != null) {
                            waitingListener.onInitializationComplete();
                        }
                    }
                    initListeners.clear();
                    // preload gdpr.
                    GdprManager.INSTANCE.preload(appContext);
                    return;
                }
            }

        } catch (Exception e) {
            // do nothing
        }
        // Reached when the status lookup found no READY entry or threw; the exception is swallowed
        // above.
        MobileAds.initialize(appContext, initializationStatus -> onSdkInitialized(mediationSdk, appContext, initializationStatus));
    }

    @Override
    public void setExtraParameter(Context context, String key, String value) {
        SdkInfo.setExtraParameter(this, context, key, value);
    }

    @Override
    public void setMute(Context context, boolean mute) {

    }

    @Override
    public void setGameLevel(Context context, int level) {
        SdkInfo.setGameLevel(this, context, level);
    }

    @Override
    public void setUserId(Context context, String userId) {
        SdkInfo.setUserId(this, context, userId);
    }

    @Override
    public void setHasUserConsent(final boolean consent, Context context) {

    }

    @Override
    public boolean shouldShowConsentDialog() {
        // True only when the configuration's dialog state equals APPLIES; every other value gives
        // false.
        return getSdkConfiguration().getConsentDialogState() == OxSdkConfiguration.ConsentDialogState.APPLIES;
    }

    @Override
    public void showMediationDebugger(Activity activity) {
        // The error callback ignores its argument, so a failure to open the inspector is silent.
        MobileAds.openAdInspector(activity, error -> {
        });
    }

    @Override
    public OxSdkConfigurationImpl getSdkConfiguration() {
        return configuration;
    }

}

/*
 * Decides whether an app-open ad may be shown when the app returns to the foreground, and leaves
 * the actual showing to subclasses through onAdAllowed. initialize picks a subclass on the UI
 * thread from a remote-config flag and the two ids. The constructor registers per-activity
 * callbacks and a process-lifecycle observer. Process ON_STOP stamps lastBackgroundTime.
 * ON_RESUME, if the tracked activity is alive and resumed, runs checkRestriction: its local checks
 * can answer at once, otherwise the bridge's integer answer is mapped to AdRestriction and handed
 * to applyRestriction on the UI thread.
 */
package com.welsalin.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welsalin.utils.AdCallBridge;

import java.lang.ref.WeakReference;

public abstract class OpenAd implements LifecycleEventObserver {
    /**
     * Holds the instance built by the latest successful loadAd; it is left unchanged when neither
     * id qualifies, so it stays null until the first one.
     */
    private static OpenAd currentAd = null;
    /**
     * Returns 0 both when the key is absent and when the manifest meta-data cannot be read.
     */
    public static int getMetaDataInt(Context context, String key) {
        BaseBundle metadata = getMetaData(context);
        return metadata != null ? metadata.getInt(key, 0) : 0;
    }

    /**
     * Remote Config stores numbers as long; the cast keeps only the low 32 bits, and a key with no
     * value reads as 0, which for ad_open means disabled.
     */
    public static int remoteConfig(String key) {
        return (int) FirebaseRemoteConfig.getInstance().getLong(key);
    }

    /**
     * Returns null if the package lookup fails, and can also yield null when the manifest declares
     * no meta-data.
     */
    public static Bundle getMetaData(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return appInfo.metaData;
    }

    /**
     * Construction goes to the UI thread because the OpenAd constructor adds a lifecycle observer,
     * which androidx Lifecycle accepts only on the main thread.
     */
    public static void initialize(final Activity activity, final String admobId, final String maxId) {
        activity.runOnUiThread(() -> loadAd(maxId, activity, admobId));
    }

    private static void deliverResult(AdCallBridge.ResultCallback<AdRestriction> callback, AdRestriction result) {
        callback.onResult(result);
    }

    /**
     * Called with the bridge's answer from checkRestriction; the result is posted to the UI
     * thread, or dropped with no callback if the tracked activity is already gone. Example: 2
     * becomes TOO_SHORT, 42 becomes UNKNOWN.
     */
    private void onRestrictionResult(AdCallBridge.ResultCallback<AdRestriction> callback, Integer restrictValue) {
        AdRestriction restriction = AdRestriction.fromCode(restrictValue);
        Activity activity = activityRef.get();
        if (activity != null)
            activity.runOnUiThread(() -> deliverResult(callback, restriction));
    }

    /**
     * The max id is used only when ad_open is exactly 1 and the id is non-empty; otherwise a
     * non-empty admob id is used. Example: ad_open 0 with both ids set selects AdMobOpenAd.
     */
    private static void loadAd(String maxId, Activity activity, String admobId) {
        boolean adOpenEnable = remoteConfig("ad_open") == 1;
        if (adOpenEnable && !TextUtils.isEmpty(maxId)) {
            log("Initialize with max id:" + maxId);
            currentAd = new InterstitialOpenAd(activity, maxId);
        } else if (!TextUtils.isEmpty(admobId)) {
            log("Initialize with admob:" + admobId);
            currentAd = new AdMobOpenAd(activity, admobId);
        } else {
            log("WARNING: no open ad config");
        }
    }

    public static void log(String text) {
    }

    // Reference to current Activity, used for checking foreground/background state
    protected WeakReference<Activity> activityRef;
    // Handler running on main thread
    protected final Handler mainHandler;
    // Timestamp (ms) when app last went to background
    protected long lastBackgroundTime = 0;
    // Flag indicating whether an open ad is currently being displayed
    protected boolean adPlaying = false;
    // Flag indicating whether current Activity is in foreground
    protected boolean activityInForeground = true;

    /**
     * The activity is held weakly so this object does not keep it alive; any subclass runs this
     * constructor, so creating one registers both observers.
     */
    public OpenAd(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.mainHandler = new Handler(Looper.getMainLooper());
        Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Identity comparison means only the activity given at construction updates the
                // flag; other activities resuming or stopping do not.
                if (activity == activityRef.get()) {
                    activityInForeground = true;
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                if (activity == activityRef.get()) {
                    activityInForeground = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
        // The process lifecycle reports ON_STOP only after every activity has stopped, so moving
        // between this app's activities does not count as going to background.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Only NO_RESTRICT leads to onAdAllowed; every other value, UNKNOWN included, just logs
     * Open_ad_restricted with the enum name as reason, e.g. reason TOO_SHORT.
     */
    private void applyRestriction(AdRestriction restrictionEnum) {
        log("restriction:" + restrictionEnum.name());
        if (restrictionEnum == AdRestriction.NO_RESTRICT) {
            this.onAdAllowed();
        } else {
            Bundle params = new Bundle();
            params.putString("reason", restrictionEnum.name());
            this.logAnalyticsEvent("Open_ad_restricted", params);
        }
    }

    /**
     * Check "interval", "ad playing" restricts.
     * @param callback callback for checked result
     */
    protected void checkRestriction(AdCallBridge.ResultCallback<AdRestriction> callback) {
        // Checks run in order and stop at the first hit, so the bridge is asked only when all
        // local checks pass.
        if (adPlaying) {
            callback.onResult(AdRestriction.AD_PLAYING);
            return;
        }

        int interval = remoteConfig("ad_open_bg_interval");
        // A negative remote value turns the feature off; 0 lets every resume pass the interval
        // check.
        if (interval < 0) {
            callback.onResult(AdRestriction.INTERVAL_DISABLED);
            return;
        }

        // lastBackgroundTime starts at 0, so before any ON_STOP the elapsed time is huge and this
        // check passes. Example: interval 30 means 30000 ms, and resuming 12000 ms after going to
        // background yields TOO_SHORT.
        long bgInterval = System.currentTimeMillis() - lastBackgroundTime;
        // The 1000L factor makes the product long, so large intervals do not overflow int.
        if (bgInterval < interval * 1000L) {
            callback.onResult(AdRestriction.TOO_SHORT);
            return;
        }

        // The answer is treated as an AdRestriction code and continues in onRestrictionResult.
        AdCallBridge.CallIntMethod("CheckOpenAdRestriction", "", (Integer value) -> onRestrictionResult(callback, value));
    }

    /**
     * Called when the app goes to background.
     */
    protected void onBackground() { }

    /**
     * Called when no restriction prevents showing the open ad.
     */
    protected abstract void onAdAllowed();

    /**
     * Log simple analytics event
     *
     * @param eventName name of event
     * @param params parameters of event
     */
    protected void logAnalyticsEvent(String eventName, @Nullable Bundle params) {
        // FirebaseAnalytics needs a Context, so logging is skipped once the activity is gone; any
        // failure of the call is swallowed so analytics cannot interrupt the ad flow.
        Activity activity = activityRef.get();
        if (activity == null)
            return;
        try {
            FirebaseAnalytics.getInstance(activity).logEvent(eventName, params);
        } catch (Throwable ignore) {}
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        log("onStateChanged:" + event);
        // Only ON_STOP and ON_RESUME are handled; other process events are just logged.
        if (event == Lifecycle.Event.ON_STOP) {
            // App has gone to background
            lastBackgroundTime = System.currentTimeMillis();
            onBackground();
        } else if (event == Lifecycle.Event.ON_RESUME) {
            // App has come to foreground
            Activity activity = activityRef.get();
            if (activity == null) {
                log("Activity is gone");
                return;
            }
            // The process can be resumed while another activity of the app is in front; no ad is
            // considered then.
            if (!activityInForeground) {
                // Activity not in foreground, do not show ad
                log("MainActivity is not in foreground");
                return;
            }
            // The result may come back synchronously for the local checks or later on the UI
            // thread for the bridge answer.
            this.checkRestriction(this::applyRestriction);
        }
    }

    /**
     * Codes 1 to 3 are produced locally by checkRestriction; the bridge answer can map to any
     * constant.
     */
    enum AdRestriction {
        NO_RESTRICT(0),
        AD_PLAYING(1),
        TOO_SHORT(2),
        INTERVAL_DISABLED(3),
        NOT_FINISH_ENOUGH_GAMES(4),
        IN_SETTING_DIALOG(5),
        JUMP_TO_STORE_TO_RATE(6),
        REMOVE_ADS(7),
        UNKNOWN(-1);
        private final int code;

        AdRestriction(int code) {
            this.code = code;
        }
        /**
         * Find the enum corresponding to the given int code.
         * If no matching value is found, return UNKNOWN.
         */
        public static AdRestriction fromCode(int value) {
            // Linear scan over the constants; e.g. 5 gives IN_SETTING_DIALOG, and any code outside
            // 0 to 7 gives UNKNOWN.
            for (AdRestriction item : values())
                if (item.code == value)
                    return item;
            return UNKNOWN;
        }
    }
}

// Stand-in for Google Mobile Ads' MobileAds (the SDK is not served here). What AdMob's servers would
// answer (no-fill units, the paid value, the reward, the adapter, custom events) is state that a test
// or the start's script sets through the static setters; the other stand-ins of the SDK read it here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MobileAds {
    public static final String TAG = "Ads";
    public static final String DOMAIN = "com.google.android.gms.ads";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> noFill = new HashSet<>();
    private static final Map<String, String[]> customEvents = new HashMap<>();
    private static long valueMicros;
    private static String adapterClassName;
    private static String rewardType;
    private static int rewardAmount;
    private static boolean clickOnShow;
    private static NativeAd nativeAd;
    private static InitializationStatus status;

    static {
        reset();
    }

    /** Back to the plain defaults: every unit fills, paid value 0, no reward, no custom events. */
    public static void reset() {
        noFill.clear();
        customEvents.clear();
        valueMicros = 0;
        adapterClassName = "com.google.ads.mediation.admob.AdMobAdapter";
        rewardType = "";
        rewardAmount = 0;
        clickOnShow = false;
        nativeAd = new NativeAd();
        status = null;
    }

    /** Marks a unit as no-fill: its loads fail with code 3. */
    public static void setNoFill(String adUnitId, boolean value) {
        if (value) noFill.add(adUnitId); else noFill.remove(adUnitId);
    }

    /** The value (USD micros) that each paid event carries. */
    public static void setPaidValueMicros(long micros) {
        valueMicros = micros;
    }

    /** The class that the response info of each plainly filled ad names. */
    public static void setAdapterClassName(String name) {
        adapterClassName = name;
    }

    /** The reward that a shown rewarded ad grants. */
    public static void setReward(String type, int amount) {
        rewardType = type;
        rewardAmount = amount;
    }

    /** Whether the user clicks each full-screen ad while it shows. */
    public static void setClickOnShow(boolean click) {
        clickOnShow = click;
    }

    /** The ad (its assets) that each plain native load delivers. */
    public static void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }

    /**
     * Serves a unit through a custom event: its loads create the named Adapter subclass and call its
     * load method with server parameter "parameter" set to the given text (null: absent).
     */
    public static void setCustomEvent(String adUnitId, String adapterClass, String parameter) {
        customEvents.put(adUnitId, new String[]{adapterClass, parameter});
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        log("MobileAds.initialize");
        post(() -> {
            Map<String, AdapterStatus> map = new HashMap<>();
            map.put("com.google.android.gms.ads.MobileAds", new AdapterStatus(AdapterStatus.State.READY, "", 0));
            map.put(adapterClassName, new AdapterStatus(AdapterStatus.State.READY, "", 0));
            for (String[] event : customEvents.values()) {
                map.put(event[0], new AdapterStatus(AdapterStatus.State.READY, "", 0));
            }
            status = new InitializationStatus(map);
            log("MobileAds initialization complete");
            if (listener != null) listener.onInitializationComplete(status);
        });
    }

    /** Null until initialize has completed. */
    public static InitializationStatus getInitializationStatus() {
        return status;
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        log("MobileAds.openAdInspector");
        post(() -> listener.onAdInspectorClosed(null));
    }

    public interface OnAdInspectorClosedListener {
        void onAdInspectorClosed(AdError error);
    }

    // ---- shared by the other stand-ins of the SDK ----

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        MAIN.postDelayed(r, delayMs);
    }

    public static void cancel(Runnable r) {
        MAIN.removeCallbacks(r);
    }

    /** The error a load of this unit ends with, or null when it fills. */
    public static LoadAdError loadError(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new LoadAdError(1, "Invalid request: empty ad unit id.", DOMAIN);
        }
        return noFill.contains(adUnitId) ? new LoadAdError(3, "No fill.", DOMAIN) : null;
    }

    /** Posts the plain outcome of a load to its callback. */
    public static <T> void deliver(String adUnitId, AdLoadCallback<T> callback, java.util.function.Supplier<T> ad) {
        LoadAdError error = loadError(adUnitId);
        post(() -> {
            log("load " + adUnitId + (error == null ? ": loaded" : ": failed, " + error.getMessage()));
            if (error == null) callback.onAdLoaded(ad.get()); else callback.onAdFailedToLoad(error);
        });
    }

    /** {adapter class, parameter} of a unit served by a custom event, else null. */
    public static String[] customEvent(String adUnitId) {
        return customEvents.get(adUnitId);
    }

    public static Adapter adapter(String className) {
        log("loading custom event adapter " + className);
        try {
            return (Adapter) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not instantiate mediation adapter " + className, e);
        }
    }

    public static String adapterClassName() {
        return adapterClassName;
    }

    public static AdValue paidValue() {
        return new AdValue(AdValue.PrecisionType.PRECISE, "USD", valueMicros);
    }

    public static RewardItem reward() {
        final String type = rewardType;
        final int amount = rewardAmount;
        return new RewardItem() {
            public int getAmount() { return amount; }
            public String getType() { return type; }
        };
    }

    public static boolean clickOnShow() {
        return clickOnShow;
    }

    public static NativeAd nativeAd() {
        return nativeAd;
    }
}

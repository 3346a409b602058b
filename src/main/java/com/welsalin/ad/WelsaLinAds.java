/*
 * Runs an in-house ad that promotes another app's package. initialize appends an AdConfig and
 * records which configured packages are installed. The show methods launch FullscreenActivity with
 * the first config's package name, video URL and ad type, and the package-private helpers open the
 * store page with a tagged referrer or handle the ad closing. Each show, click and close is
 * reported through AdCallBridge as a small JSON event.
 */
package com.welsalin.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.safedk.android.utils.Logger;
import com.welsalin.utils.AdCallBridge;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import inhouse.AdFormat;
import inhouse.AdConfig;

public class WelsaLinAds {
    /**
     * Each initialize appends, so duplicate entries accumulate; the show methods read only the
     * first entry.
     */
    private final static ArrayList<AdConfig> adConfigs = new ArrayList<>();
    /**
     * Rebuilt per configured package by refreshInstalledPackages, so entries track install and
     * uninstall.
     */
    private final static HashSet<String> installedAdPackages = new HashSet<>();

    static String buildStoreUrl(Context context, AdFormat format, String packageName) {
        String appName = getAppName(context);
        // %% produces a literal %, so the referrer arrives URL-encoded. Example: Rewarded for an
        // app labelled Puzzle gives referrer
        // utm_source%3Dappacross%26utm_medium%3DRV%26utm_campaign%3DPuzzle.
        return String.format("https://play.google.com/store/apps/details?id=%s&referrer=utm_source%%3D%s%%26utm_medium%%3D%s%%26utm_campaign%%3D%s", packageName, "appacross", formatName(format), appName);
    }

    static void refreshInstalledPackages(Context context) {
        for (AdConfig adConfig : adConfigs)
            if (isPackageInstalled(context, adConfig.packageName())) {
                installedAdPackages.add(adConfig.packageName());
            } else {
                installedAdPackages.remove(adConfig.packageName());
            }
    }

    /**
     * Returns the earliest added config, or null when initialize has never run.
     */
    private static AdConfig firstAdConfig() {
        for (AdConfig config : adConfigs)
            return config;
        return null;
    }

    private static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Rewarded is shortened to RV; any format not listed yields unknown.
     */
    private static String formatName(AdFormat format) {
        switch (format) {
            case Banner:
                return "banner";
            case Interstitial:
                return "interstitial";
            case Rewarded:
                return "RV";
        }
        return "unknown";
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flag 0 asks only whether the package exists; a lookup failure counts as not
            // installed.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Re-checks installation after each close, so a package installed during the ad is reflected
     * in the set.
     */
    static void onAdClosed(Context context, AdFormat format) {
        sendEvent(AdEventType.CLOSE, format);
        refreshInstalledPackages(context);
    }

    static void openStore(Activity context, AdFormat format, String targetPackage) {
        String url = WelsaLinAds.buildStoreUrl(context, format, targetPackage);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            // CLICK is sent only when the activity start succeeds; a failure, such as no app
            // handling the link, is swallowed without an event.
            startActivityLogged(context, intent);
            sendEvent(AdEventType.CLICK, format);
        } catch (Exception ignored) {
        }
    }


    private static void sendEvent(AdEventType eventType, AdFormat format) {
        try {
            // Example payload: {"evt":"SHOW","format":"Interstitial"}.
            JSONObject params = new JSONObject();
            params.put("evt", eventType.name());
            params.put("format", format.name());
            AdCallBridge.SendInhouseAdEvent(params.toString());
        } catch (JSONException ignore) {
        }
    }

    enum AdEventType {
        SHOW,
        CLICK,
        CLOSE,
    }

    public static void initialize(Activity context, String packageName, String videoUrl) {
        adConfigs.add(new AdConfig(packageName, videoUrl));
        refreshInstalledPackages(context);
    }

    /**
     * SHOW is sent only after the activity start returns, so a failed launch reports nothing.
     */
    private static void launchFullscreen(Activity context, AdFormat format, AdConfig config) {
        try {
            Intent intent = new Intent(context, FullscreenActivity.class);
            intent.putExtra(AdIntentKeys.PACKAGE_NAME, config.packageName());
            intent.putExtra(AdIntentKeys.VIDEO_URL, config.videoUrl());
            intent.putExtra(AdIntentKeys.AD_TYPE, format.name());
            startActivityLogged(context, intent);
            sendEvent(AdEventType.SHOW, format);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showInterstitial(Activity context) {
        // Without any config the call does nothing and sends no event.
        AdConfig config = firstAdConfig();
        if (config == null)
            return;
        launchFullscreen(context, AdFormat.Interstitial, config);
    }

    public static void showRewarded(Activity context) {
        AdConfig config = firstAdConfig();
        if (config == null)
            return;
        launchFullscreen(context, AdFormat.Rewarded, config);
    }

    /**
     * Writes a fixed debug line through Logger before starting; a null intent is logged but not
     * started.
     */
    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        activity.startActivity(intent);
    }

}

/*
 * Exposes the ad SDK to a Unity game as a flat set of static methods, each forwarding to one call,
 * mostly with its arguments unchanged. Nearly every method reaches the UnityAdManager singleton
 * through getInstance. Remote config reads go to OxRemoteConfigHelper, GDPR status goes to
 * OxConsentManager, and the remote-config completion signal goes to OxAdSdkManager. The class
 * keeps no state of its own, so any order of calls is whatever those receivers require. Ads of
 * each format are addressed by an adId string shared by their load, ready, show, hide and destroy
 * calls.
 */
package com.prilaren.oxforunity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.OxConsentManager;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;

public class OxUnityPlugin {
    public static void initializeSdk() {
        UnityAdManager.getInstance().initializeSdk();
    }

    /**
     * platform is an int code passed straight through; no range check is made here.
     */
    public static void initializeSdkWithMediation(int platform) {
        UnityAdManager.getInstance().initializeSdkWithMediation(platform);
    }

    public static boolean isSdkInitialized() {
        return UnityAdManager.getInstance().isSdkInitialized();
    }

    public static String getSdkVersion() {
        return UnityAdManager.getInstance().getSdkVersion();
    }

    public static void setUserId(String userId) {
        UnityAdManager.getInstance().setUserId(userId);
    }

    public static void setExtraParameter(String key, String value) {
        UnityAdManager.getInstance().setExtraParameter(key, value);
    }

    public static void enableDebug(boolean debug) {
        UnityAdManager.getInstance().enableDebug(debug);
    }

    public static void showMediationDebugger() {
        UnityAdManager.getInstance().showMediationDebugger();
    }

    public static void switchMediationPlatform(int platform) {
        UnityAdManager.getInstance().switchMediationPlatform(platform);
    }

    /**
     * Unlike its neighbours, this reads a static getter on UnityAdManager rather than one on the
     * singleton instance.
     */
    public static int getPlatform() {
        return UnityAdManager.getMediationPlatform();
    }

    /**
     * The id is handed to UnityAdManager.setPangleId.
     */
    public static void setPangleId(String pangleId) {
        UnityAdManager.getInstance().setPangleId(pangleId);
    }

    public static void setDefaultMediationPlatform(int platform) {
        UnityAdManager.getInstance().setDefaultMediationPlatform(platform);
    }

    /**
     * tokens must be non-null per the annotation; the same object is handed to the manager, with
     * no copy made here.
     */
    public static void setAdjustTokens(@NonNull OxAdjustTokens tokens) {
        UnityAdManager.getInstance().setAdjustTokens(tokens);
    }

    public static void setGameLevel(int level) {
        UnityAdManager.getInstance().setGameLevel(level);
    }

    public static void setDayCountSinceInstall(int days) {
        UnityAdManager.getInstance().setDayCountSinceInstall(days);
    }

    /**
     * The plugin name differs from the target: the call forwards to setLogTaEvent on the manager.
     */
    public static void setIsLogTaEvent(boolean logTa) {
        UnityAdManager.getInstance().setLogTaEvent(logTa);
    }

    public static boolean isLogTaEvent() {
        return UnityAdManager.getInstance().isLogTaEvent();
    }

    /**
     * Goes to OxAdSdkManager directly rather than through UnityAdManager.
     */
    public static void onRemoteConfigFetchCompleted() {
        OxAdSdkManager.getInstance().onRemoteConfigFetchCompleted();
    }

    public static double getLtAdValue() {
        return UnityAdManager.getInstance().getLtAdValue();
    }

    /**
     * The interstitial, banner, MRec and rewarded ForMax setters all forward to the manager's OnUi
     * variants with key and value unchanged; value may be null.
     */
    public static void setInterstitialExtraParametersForMax(@NonNull String adId, @NonNull String key, @Nullable String value) {
        UnityAdManager.getInstance().setInterstitialExtraParametersOnUi(adId, key, value);
    }

    public static void setInterstitialReloadAfterFailed(@NonNull String adId, boolean reload) {
        UnityAdManager.getInstance().setInterstitialReloadAfterFailed(adId, reload);
    }

    public static void setBannerExtraParametersForMax(@NonNull String adId, @NonNull String key, @Nullable String value) {
        UnityAdManager.getInstance().setBannerExtraParametersOnUi(adId, key, value);
    }

    public static void enableBannerAutoRefresh(@NonNull String adId, boolean refresh) {
        UnityAdManager.getInstance().setBannerAutoRefreshOnUi(adId, refresh);
    }

    public static void setMRecExtraParametersForMax(@NonNull String adId, @NonNull String key, @Nullable String value) {
        UnityAdManager.getInstance().setMrecExtraParametersOnUi(adId, key, value);
    }

    public static void enableMRecAutoRefresh(@NonNull String adId, boolean refresh) {
        UnityAdManager.getInstance().setMrecAutoRefreshOnUi(adId, refresh);
    }

    public static void setRewardedExtraParametersForMax(@NonNull String adId, @NonNull String key, @Nullable String value) {
        UnityAdManager.getInstance().setRewardedExtraParametersOnUi(adId, key, value);
    }

    /**
     * RV here means rewarded, since the call goes to setRewardedReloadAfterFailed.
     */
    public static void setRVReloadAfterFailed(@NonNull String adId, boolean reload) {
        UnityAdManager.getInstance().setRewardedReloadAfterFailed(adId, reload);
    }

    /**
     * The four getRc readers delegate to OxRemoteConfigHelper and pass the caller's def as the
     * default value; getRcString may return null, as its annotation allows.
     */
    public static int getRcInt(@NonNull String key, int def) {
        return OxRemoteConfigHelper.getInt(key, def);
    }

    public static double getRcDouble(@NonNull String key, double def) {
        return OxRemoteConfigHelper.getDouble(key, def);
    }

    public static boolean getRcBool(@NonNull String key, boolean def) {
        return OxRemoteConfigHelper.getBool(key, def);
    }

    @Nullable
    public static String getRcString(@NonNull String key, @Nullable String def) {
        return OxRemoteConfigHelper.getString(key, def);
    }

    /**
     * type is an int event code passed straight through, and the count returned is whatever the
     * manager reports for it.
     */
    public static int getFrequencyOfEvent(int type) {
        return UnityAdManager.getInstance().getFrequencyOfEvent(type);
    }

    public static void setMute(boolean mute) {
        UnityAdManager.getInstance().setMute(mute);
    }

    /**
     * Answers with the manager's isDebugEnabled, despite the ad-log name.
     */
    public static boolean isAdLogEnabled() {
        return UnityAdManager.getInstance().isDebugEnabled();
    }

    public static void setHasUserConsent(boolean hasUserConsent) {
        UnityAdManager.getInstance().setHasUserConsent(hasUserConsent);
    }

    /**
     * event and data reach the manager's trackEvent unchanged; no null check is made here.
     */
    public static void trackEvent(String event, Bundle data) {
        UnityAdManager.getInstance().trackEvent(event, data);
    }

    /**
     * type 1 selects GDPRTool.GOOGLE_UMP, and every other value, such as 0, 2 or -1, falls back to
     * GDPRTool.MAX; url goes on with the chosen tool.
     */
    public static void initConsentManager(int type, @NonNull String url) {
        GDPRTool gdprTool;
        if (type == 1) {
            gdprTool = GDPRTool.GOOGLE_UMP;
        } else {
            gdprTool = GDPRTool.MAX;
        }
        UnityAdManager.getInstance().initializeConsent(gdprTool, url);
    }

    public static boolean showConsentDialog(boolean force) {
        return UnityAdManager.getInstance().showConsentDialog(force);
    }

    /**
     * Read from OxConsentManager directly, not through UnityAdManager.
     */
    public static boolean isSubjectToGDPR() {
        return OxConsentManager.getInstance().isSubjectToGDPR();
    }

    /**
     * placement may be null; position and placement are passed through unparsed.
     */
    public static void loadBanner(@NonNull String adId, int position, @Nullable String placement) {
        UnityAdManager.getInstance().loadBanner(adId, position, placement);
    }

    public static boolean isBannerReady(@NonNull String adId) {
        return UnityAdManager.getInstance().isBannerReady(adId);
    }

    /**
     * For banners and MRecs, show, hide and destroy use the manager's OnUi methods, while load and
     * the ready checks use the plain ones.
     */
    public static void showBanner(@NonNull String adId, @Nullable String placement) {
        UnityAdManager.getInstance().showBannerOnUi(adId, placement);
    }

    public static void hideBanner(@NonNull String adId) {
        UnityAdManager.getInstance().hideBannerOnUi(adId);
    }

    public static void destroyBanner(@NonNull String adId) {
        UnityAdManager.getInstance().destroyBannerOnUi(adId);
    }

    public static void loadMRec(@NonNull String adId, int position, @Nullable String placement) {
        UnityAdManager.getInstance().loadMrec(adId, position, placement);
    }

    public static boolean isMRecReady(@NonNull String adId) {
        return UnityAdManager.getInstance().isMrecReady(adId);
    }

    public static void showMRec(@NonNull String adId, @Nullable String placement) {
        UnityAdManager.getInstance().showMrecOnUi(adId, placement);
    }

    public static void hideMRec(@NonNull String adId) {
        UnityAdManager.getInstance().hideMrecOnUi(adId);
    }

    public static void destroyMRec(@NonNull String adId) {
        UnityAdManager.getInstance().destroyMrecOnUi(adId);
    }

    /**
     * Loads take an optional placement alongside adId, and the same adId is later used with
     * isInterstitialReady, showInterstitial and destroyInterstitial.
     */
    public static void loadInterstitial(@NonNull String adId, @Nullable String placement) {
        UnityAdManager.getInstance().loadInterstitial(adId, placement);
    }

    public static boolean isInterstitialReady(@NonNull String adId) {
        return UnityAdManager.getInstance().isInterstitialReady(adId);
    }

    /**
     * Interstitial and rewarded differ from banners: show calls the plain method, and only destroy
     * uses an OnUi variant.
     */
    public static void showInterstitial(@NonNull String adId, @Nullable String placement) {
        UnityAdManager.getInstance().showInterstitial(adId, placement);
    }

    public static void destroyInterstitial(@NonNull String adId) {
        UnityAdManager.getInstance().destroyInterstitialOnUi(adId);
    }

    public static void loadRv(@NonNull String adId, @Nullable String placement) {
        UnityAdManager.getInstance().loadRewarded(adId, placement);
    }

    public static boolean isRvReady(@NonNull String adId) {
        return UnityAdManager.getInstance().isRewardedReady(adId);
    }

    public static void showRv(@NonNull String adId, @Nullable String placement) {
        UnityAdManager.getInstance().showRewarded(adId, placement);
    }

    public static void destroyRv(@NonNull String adId) {
        UnityAdManager.getInstance().destroyRewardedOnUi(adId);
    }

    /**
     * The manager takes adId before adType, the reverse of this method's parameter order; adId may
     * be null, while adType and message may not.
     */
    public static void reportShowAdLimitedByClient(@NonNull String adType, @Nullable String adId, @NonNull String message) {
        UnityAdManager.getInstance().notifyClientShowingLimitation(adId, adType, message);
    }

}

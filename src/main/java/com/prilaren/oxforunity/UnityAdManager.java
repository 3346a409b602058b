/*
 * Connects a Unity game to the OxAdSdkManager ad SDK on Android through one shared instance. Calls
 * from Unity create, load, show, hide and destroy interstitial, rewarded, banner and MREC ads
 * keyed by ad id, and pass settings, consent and event tracking on to OxAdSdkManager and
 * OxConsentManager. Each ad id gets one helper per format, created on its first load with a
 * listener that turns most SDK events into a JSON object carrying "ad_id" and "type". These
 * objects, along with SDK-initialized and consent results, go out through sendCallback, which
 * hands them to a small daemon thread pool that calls UnityPlayer.UnitySendMessage. Until an id's
 * load has created its helper, the show, ready, reload, extra-parameter, hide and auto-refresh
 * calls for that id do nothing.
 */
package com.prilaren.oxforunity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;
import com.adsdk.android.ads.banner.BannerAdListener;
import com.adsdk.android.ads.banner.OxBannerAdHelper;
import com.adsdk.android.ads.base.BaseAd;
import com.adsdk.android.ads.base.IBannerAd;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.OxConsentManager;
import com.adsdk.android.ads.interstitial.InterstitialAdListener;
import com.adsdk.android.ads.interstitial.OxInterstitialAdHelper;
import com.adsdk.android.ads.mrec.MrecAdListener;
import com.adsdk.android.ads.mrec.OxMrecAdHelper;
import com.adsdk.android.ads.rewarded.AdReward;
import com.adsdk.android.ads.rewarded.OxRewardedAdHelper;
import com.adsdk.android.ads.rewarded.RewardedAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import util.ActivityProvider;
import util.JsonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

public class UnityAdManager {
    /**
     * Created lazily by getInstance. It is volatile so that under the double-checked lock, a
     * thread that sees a non-null reference also sees a fully constructed object.
     */
    private static volatile UnityAdManager instance;
    // Loaded on the caller's thread and destroyed on the UI thread, hence synchronized.
    private final Map<String, OxInterstitialAdHelper> interstitialHelpers = Collections.synchronizedMap(new HashMap<>(2));
    private final Map<String, OxRewardedAdHelper> rewardedHelpers = Collections.synchronizedMap(new HashMap<>(2));
    /**
     * The banner and MREC maps are plain HashMaps. They are only changed inside runnables passed
     * to UnityUtils.runOnUiThread: the put in loadBanner or loadMrec and the remove in
     * destroyBanner or destroyMrec.
     */
    private final Map<String, OxBannerAdHelper> bannerHelpers = new HashMap<>(2);
    private final Map<String, OxMrecAdHelper> mrecHelpers = new HashMap<>(2);

    /**
     * Holds one FrameLayout per banner or MREC ad id. getAdContainer creates it on the first show,
     * and it is kept, hidden or visible, until that ad is destroyed. Banner and MREC ids share
     * this map.
     */
    private final Map<String, ViewGroup> adContainers = new HashMap<>(2);
    /**
     * Holds the gravity code for each banner or MREC id. It is overwritten on every load and
     * passed through UnityUtils.toGravity each time a container is shown.
     */
    private final Map<String, Integer> adGravities = new HashMap<>(2);

    /**
     * Stays -1 until setDayCountSinceInstall is called. The AdEventCallback's
     * getDayCountSinceInstall reads this field on every call, so later updates reach the SDK.
     */
    private int dayCountSinceInstall;
    /**
     * Null until setAdjustTokens is called. getAdjustTokens returns the field's value at call
     * time, so tokens set after initialization are still picked up.
     */
    private OxAdjustTokens adjustTokens;

    private UnityAdManager() {
        dayCountSinceInstall = -1;
    }

    /**
     * Double-checked lazy creation. The lock is the OxAdSdkManager class object, not this class,
     * so it is shared with any other code that locks on that class.
     */
    public static UnityAdManager getInstance() {
        if (instance == null) {
            synchronized (OxAdSdkManager.class) {
                if (instance == null) {
                    instance = new UnityAdManager();
                }
            }
        }
        return instance;
    }

    public void enableDebug(boolean enabled) {
        OxAdSdkManager.getInstance().enableDebug(enabled);
    }

    public String getSdkVersion() {
        return OxAdSdkManager.getInstance().getSdkVersion();
    }

    public void setPangleId(String pangleId) {
        // Intentionally does nothing.
    }

    /**
     * Like setGameLevel and setUserId, this drops the value without a trace when ActivityProvider
     * has no current activity; nothing is queued for later.
     */
    public void setExtraParameter(String key, String value) {
        Activity activity = ActivityProvider.getActivity();
        if (activity == null) {
            return;
        }
        OxAdSdkManager.getInstance().setExtraParameter(activity, key, value);
    }

    public void setGameLevel(int level) {
        Activity activity = ActivityProvider.getActivity();
        if (activity == null) {
            return;
        }
        OxAdSdkManager.getInstance().setGameLevel(activity, level);
    }

    public void setDefaultMediationPlatform(int platform) {
        OxAdSdkManager.getInstance().setDefaultMediationPlatform(platform);
    }

    /**
     * Asks the SDK through ActivityProvider.getContext() rather than an activity, so unlike the
     * setters above it has no activity check.
     */
    static int getMediationPlatform() {
        return OxAdSdkManager.getInstance().getMediationPlatform(ActivityProvider.getContext());
    }

    public void setUserId(String userId) {
        final Activity activity = ActivityProvider.getActivity();
        if (activity == null) {
            return;
        }
        OxAdSdkManager.getInstance().setUserId(activity, userId);
    }

    public boolean isDebugEnabled() {
        return OxAdSdkManager.getInstance().isDebugEnabled();
    }

    public void setDayCountSinceInstall(int count) {
        dayCountSinceInstall = count;
    }

    void setHasUserConsent(boolean hasUserConsent) {
        OxAdSdkManager.getInstance().setHasUserConsent(hasUserConsent, ActivityProvider.getContext());
    }

    public void setMute(boolean mute) {
        OxAdSdkManager.getInstance().setMute(ActivityProvider.getContext(), mute);
    }

    /**
     * Only reaches a helper that already exists, so it must come after the first loadInterstitial
     * for this id; called earlier, the flag is lost.
     */
    void setInterstitialReloadAfterFailed(@NonNull String adId, boolean reload) {
        OxInterstitialAdHelper helper = interstitialHelpers.get(adId);
        if (helper != null) {
            helper.setReloadAfterFailed(reload);
        }
    }

    void setRewardedReloadAfterFailed(@NonNull String adId, boolean reload) {
        OxRewardedAdHelper helper = rewardedHelpers.get(adId);
        if (helper != null) {
            helper.setReloadAfterFailed(reload);
        }
    }

    /**
     * Runs through UnityUtils.runOnUiThread. If no helper exists for this id when it runs, the key
     * and value are dropped and not kept for a later load.
     */
    public void setInterstitialExtraParametersOnUi(@NonNull String adId, @NonNull String key, @Nullable String value) {
        UnityUtils.runOnUiThread(() -> applyInterstitialExtraParameters(adId, key, value));
    }

    public void setRewardedExtraParametersOnUi(@NonNull String adId, @NonNull String key, @Nullable String value) {
        UnityUtils.runOnUiThread(() -> applyRewardedExtraParameters(adId, key, value));
    }

    public void setBannerExtraParametersOnUi(@NonNull String adId, @NonNull String key, @Nullable String value) {
        UnityUtils.runOnUiThread(() -> applyBannerExtraParameters(adId, key, value));
    }

    public void setMrecExtraParametersOnUi(@NonNull String adId, @NonNull String key, @Nullable String value) {
        UnityUtils.runOnUiThread(() -> applyMrecExtraParameters(adId, key, value));
    }

    double getLtAdValue() {
        return OxAdSdkManager.getInstance().getLtAdValue();
    }

    /**
     * Starts or stops the banner helper's auto refresh. It has no effect if the banner has never
     * been loaded.
     */
    void setBannerAutoRefreshOnUi(@NonNull String adId, boolean activate) {
        UnityUtils.runOnUiThread(() -> setBannerAutoRefresh(adId, activate));
    }

    void setMrecAutoRefreshOnUi(@NonNull String adId, boolean activate) {
        UnityUtils.runOnUiThread(() -> setMrecAutoRefresh(adId, activate));
    }

    boolean isSdkInitialized() {
        return OxAdSdkManager.getInstance().isSdkInitialed();
    }

    /*
     * Interstitial Ads.
     */

    void loadInterstitial(@NonNull String adId, @Nullable String placement) {
        // An ad that is ready is not reloaded: repeated load calls for this id return here for as
        // long as the helper reports ready.
        if (isInterstitialReady(adId)) return;

        Activity activity = ActivityProvider.getActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "loadInterstitial, current activity is null");
            return;
        }

        // The helper and its listener are made once per ad id and then reused. The adId captured
        // by the listener therefore always matches the map key.
        OxInterstitialAdHelper helper = interstitialHelpers.get(adId);
        if (helper == null) {
            helper = OxInterstitialAdHelper.createAd(activity, adId);
            // Each callback first calls its super method, then builds a JSON event with "ad_id"
            // and a "type" naming the event, and sends it to Unity through sendCallback.
            helper.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    JSONObject data = new JSONObject();
                    JsonUtils.putString(data, "ad_id", adId);
                    JsonUtils.putString(data, "type", "OnInterstitialLoadedCallback");
                    sendCallback(data);
                }

                @Override
                public void onAdLoadFailed(String code, String error) {
                    super.onAdLoadFailed(code, error);
                    JSONObject data = new JSONObject();
                    JsonUtils.putString(data, "ad_id", adId);
                    // Only the error text is forwarded; the code argument does not appear in the
                    // event.
                    JsonUtils.putString(data, "error", error);
                    JsonUtils.putString(data, "type", "OnInterstitialLoadFailedCallback");
                    sendCallback(data);
                }

                @Override
                public void onAdDisplayed() {
                    super.onAdDisplayed();
                    JSONObject data = new JSONObject();
                    JsonUtils.putString(data, "ad_id", adId);
                    JsonUtils.putString(data, "type", "OnInterstitialDisplayedCallback");
                    sendCallback(data);
                }

                @Override
                public void onAdDisplayFailed(String code, String error) {
                    super.onAdDisplayFailed(code, error);
                    JSONObject data = new JSONObject();
                    JsonUtils.putString(data, "ad_id", adId);
                    JsonUtils.putString(data, "error", error);
                    JsonUtils.putString(data, "type", "OnInterstitialDisplayFailedCallback");
                    sendCallback(data);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    JSONObject data = new JSONObject();
                    JsonUtils.putString(data, "ad_id", adId);
                    JsonUtils.putString(data, "type", "OnInterstitialOpenedCallback");
                    sendCallback(data);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    JSONObject data = new JSONObject();
                    JsonUtils.putString(data, "ad_id", adId);
                    JsonUtils.putString(data, "type", "OnInterstitialClickedCallback");
                    sendCallback(data);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    JSONObject data = new JSONObject();
                    JsonUtils.putString(data, "ad_id", adId);
                    JsonUtils.putString(data, "type", "OnInterstitialClosedCallback");
                    sendCallback(data);
                }
            });
            interstitialHelpers.put(adId, helper);
        }
        // Runs for both new and reused helpers, passing this call's placement each time.
        helper.loadAd(placement);
    }

    /**
     * Returns false if no load has created a helper for this id, or if the helper reports not
     * ready.
     */
    boolean isInterstitialReady(@NonNull String adId) {
        BaseAd helper = interstitialHelpers.get(adId);
        return helper != null && helper.isReady();
    }

    /**
     * Shows only through an existing helper. If there is none, the call is dropped and no
     * display-failed event reaches Unity.
     */
    void showInterstitial(@NonNull String adId, @Nullable String placement) {
        OxInterstitialAdHelper helper = interstitialHelpers.get(adId);
        if (helper != null) {
            helper.showAd(placement);
        }
    }

    /**
     * destroyInterstitial removes the helper from the map before destroying it, so the next load
     * builds a new helper and listener.
     */
    void destroyInterstitialOnUi(@NonNull String adId) {
        UnityUtils.runOnUiThread(() -> destroyInterstitial(adId));
    }

    /*
     * Rewarded Ads.
     */

    void loadRewarded(@NonNull String adId, @Nullable String placement) {
        // Same flow as loadInterstitial: skip if ready, give up without an activity, otherwise
        // create or reuse the helper and load.
        if (isRewardedReady(adId)) return;

        final Activity activity = ActivityProvider.getActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "loadRv, current activity is null");
            return;
        }

        OxRewardedAdHelper helper = rewardedHelpers.get(adId);
        if (helper == null) {
            helper = OxRewardedAdHelper.createAd(activity, adId);
            helper.setAdListener(new RewardedAdListener() {
                @Override
                public void onUserRewarded(AdReward reward) {
                    super.onUserRewarded(reward);
                    JSONObject data = new JSONObject();
                    JsonUtils.putString(data, "ad_id", adId);
                    JsonUtils.putString(data, "reward_label", reward.getLabel());
                    // The amount is stored as a number and the label as a string, so the event has
                    // ad_id, reward_label, reward_amount and type fields.
                    JsonUtils.putNumber(data, "reward_amount", reward.getAmount());
                    JsonUtils.putString(data, "type", "OnRvRewardedCallback");
                    sendCallback(data);
                }

                // Video start and completion are not forwarded. Unity learns that a video finished
                // through the reward and closed events instead.
                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoCompleted() {

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    JSONObject data = new JSONObject();
                    JsonUtils.putString(data, "ad_id", adId);
                    JsonUtils.putString(data, "type", "OnRvLoadedCallback");
                    sendCallback(data);
                }

                @Override
                public void onAdLoadFailed(String code, String error) {
                    super.onAdLoadFailed(code, error);
                    JSONObject data = new JSONObject();
                    JsonUtils.putString(data, "ad_id", adId);
                    JsonUtils.putString(data, "error", error);
                    JsonUtils.putString(data, "type", "OnRvLoadFailedCallback");
                    sendCallback(data);
                }

                @Override
                public void onAdDisplayed() {
                    super.onAdDisplayed();
                    JSONObject data = new JSONObject();
                    JsonUtils.putString(data, "ad_id", adId);
                    JsonUtils.putString(data, "type", "OnRvDisplayedCallback");
                    sendCallback(data);
                }

                @Override
                public void onAdDisplayFailed(String code, String error) {
                    super.onAdDisplayFailed(code, error);
                    JSONObject data = new JSONObject();
                    JsonUtils.putString(data, "ad_id", adId);
                    JsonUtils.putString(data, "error", error);
                    JsonUtils.putString(data, "type", "OnRvDisplayFailedCallback");
                    sendCallback(data);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    JSONObject data = new JSONObject();
                    JsonUtils.putString(data, "ad_id", adId);
                    JsonUtils.putString(data, "type", "OnRvOpenedCallback");
                    sendCallback(data);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    JSONObject data = new JSONObject();
                    JsonUtils.putString(data, "ad_id", adId);
                    JsonUtils.putString(data, "type", "OnRvClickedCallback");
                    sendCallback(data);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    JSONObject data = new JSONObject();
                    JsonUtils.putString(data, "ad_id", adId);
                    JsonUtils.putString(data, "type", "OnRvClosedCallback");
                    sendCallback(data);
                }
            });
            rewardedHelpers.put(adId, helper);

        }
        helper.loadAd(placement);
    }

    boolean isRewardedReady(@NonNull String adId) {
        BaseAd helper = rewardedHelpers.get(adId);
        return helper != null && helper.isReady();
    }

    void showRewarded(@NonNull String adId, @Nullable String placement) {
        OxRewardedAdHelper helper = rewardedHelpers.get(adId);
        if (helper != null) {
            helper.showAd(placement);
        }
    }

    void destroyRewardedOnUi(@NonNull String adId) {
        UnityUtils.runOnUiThread(() -> destroyRewarded(adId));
    }

    /*
     * Banner Ads.
     */

    void loadBanner(@NonNull String adId, int gravity, @Nullable String placement) {
        final String bannerId = adId;

        // The whole banner load runs in one UI-thread runnable: readiness check, helper creation,
        // the map writes and loadAd. This keeps bannerHelpers and adGravities changed in the same
        // place as show, hide and destroy.
        UnityUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable, so readiness is judged when the load runs, not when
                // it was requested.
                if (isBannerReady(bannerId)) return;

                final Activity activity = ActivityProvider.getActivity();
                if (activity == null) {
                    Log.w("OxUnityAdManager", "loadBanner, current activity is null");
                    return;
                }

                OxBannerAdHelper helper = bannerHelpers.get(bannerId);
                if (helper == null) {
                    helper = OxBannerAdHelper.createAd(activity, bannerId);
                    helper.setAdListener(new BannerAdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            JSONObject data = new JSONObject();
                            JsonUtils.putString(data, "ad_id", bannerId);
                            JsonUtils.putString(data, "type", "OnBannerLoadedCallback");
                            sendCallback(data);
                        }

                        @Override
                        public void onAdLoadFailed(String code, String error) {
                            super.onAdLoadFailed(code, error);
                            JSONObject data = new JSONObject();
                            JsonUtils.putString(data, "ad_id", bannerId);
                            JsonUtils.putString(data, "error", error);
                            JsonUtils.putString(data, "type", "OnBannerLoadFailedCallback");
                            sendCallback(data);
                        }

                        // Banners forward no display or display-failed events, and these two
                        // overrides also skip the super call.
                        @Override
                        public void onAdDisplayed() {
                        }

                        @Override
                        public void onAdDisplayFailed(String code, String error) {
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            JSONObject data = new JSONObject();
                            JsonUtils.putString(data, "ad_id", bannerId);
                            JsonUtils.putString(data, "type", "OnBannerOpenedCallback");
                            sendCallback(data);
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            JSONObject data = new JSONObject();
                            JsonUtils.putString(data, "ad_id", bannerId);
                            JsonUtils.putString(data, "type", "OnBannerClickedCallback");
                            sendCallback(data);
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            JSONObject data = new JSONObject();
                            JsonUtils.putString(data, "ad_id", bannerId);
                            JsonUtils.putString(data, "type", "OnBannerClosedCallback");
                            sendCallback(data);
                        }

                        @Override
                        public void onAdCollapsed() {
                            super.onAdCollapsed();
                            JSONObject data = new JSONObject();
                            JsonUtils.putString(data, "ad_id", bannerId);
                            JsonUtils.putString(data, "type", "OnBannerCollapsedCallback");
                            sendCallback(data);
                        }

                        @Override
                        public void onAdExpanded() {
                            super.onAdExpanded();
                            JSONObject data = new JSONObject();
                            JsonUtils.putString(data, "ad_id", bannerId);
                            JsonUtils.putString(data, "type", "OnBannerExpandedCallback");
                            sendCallback(data);
                        }
                    });
                    bannerHelpers.put(bannerId, helper);
                }
                // Stored on every load, even for a reused helper, so a load with a new gravity
                // moves the container at the next show. getAdContainer relies on this entry
                // existing whenever the helper does.
                adGravities.put(bannerId, gravity);

                helper.loadAd(placement);
            }
        });
    }

    boolean isBannerReady(@NonNull String adId) {
        BaseAd helper = bannerHelpers.get(adId);
        return helper != null && helper.isReady();
    }

    void showBannerOnUi(@NonNull String adId, @Nullable String placement) {
        UnityUtils.runOnUiThread(() -> showBanner(adId, placement));
    }

    void hideBannerOnUi(@NonNull String adId) {
        UnityUtils.runOnUiThread(() -> hideBanner(adId));
    }

    void destroyBannerOnUi(@NonNull String adId) {
        UnityUtils.runOnUiThread(() -> destroyBanner(adId));
    }

    /*
     * MREC Ads.
     */

    void loadMrec(@NonNull String adId, int gravity, @Nullable String placement) {
        final String mrecId = adId;

        UnityUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Mirrors loadBanner: the readiness check, activity check, helper creation and
                // gravity write all happen in one UI-thread runnable.
                if (isMrecReady(mrecId)) return;
                final Activity activity = ActivityProvider.getActivity();
                if (activity == null) {
                    Log.w("OxUnityAdManager", "loadMRec, current activity is null");
                    return;
                }

                OxMrecAdHelper helper = mrecHelpers.get(mrecId);
                if (helper == null) {
                    helper = OxMrecAdHelper.createAd(activity, mrecId);
                    helper.setAdListener(new MrecAdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            JSONObject data = new JSONObject();
                            JsonUtils.putString(data, "ad_id", mrecId);
                            JsonUtils.putString(data, "type", "OnMRecLoadedCallback");
                            sendCallback(data);
                        }

                        @Override
                        public void onAdLoadFailed(String code, String error) {
                            super.onAdLoadFailed(code, error);
                            JSONObject data = new JSONObject();
                            JsonUtils.putString(data, "ad_id", mrecId);
                            JsonUtils.putString(data, "error", error);
                            JsonUtils.putString(data, "type", "OnMRecLoadFailedCallback");
                            sendCallback(data);
                        }

                        // As with banners, MREC display and display-failed events are dropped
                        // without calling super.
                        @Override
                        public void onAdDisplayed() {
                        }

                        @Override
                        public void onAdDisplayFailed(String code, String error) {
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            JSONObject data = new JSONObject();
                            JsonUtils.putString(data, "ad_id", mrecId);
                            JsonUtils.putString(data, "type", "OnMRecOpenedCallback");
                            sendCallback(data);
                        }

                        @Override
                        public void onAdExpanded() {
                            super.onAdExpanded();
                            JSONObject data = new JSONObject();
                            JsonUtils.putString(data, "ad_id", mrecId);
                            JsonUtils.putString(data, "type", "OnMRecExpandedCallback");
                            sendCallback(data);
                        }

                        @Override
                        public void onAdCollapsed() {
                            super.onAdCollapsed();
                            JSONObject data = new JSONObject();
                            JsonUtils.putString(data, "ad_id", mrecId);
                            JsonUtils.putString(data, "type", "OnMRecCollapsedCallback");
                            sendCallback(data);
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            JSONObject data = new JSONObject();
                            JsonUtils.putString(data, "ad_id", mrecId);
                            JsonUtils.putString(data, "type", "OnMRecClickedCallback");
                            sendCallback(data);
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            JSONObject data = new JSONObject();
                            JsonUtils.putString(data, "ad_id", mrecId);
                            JsonUtils.putString(data, "type", "OnMRecClosedCallback");
                            sendCallback(data);
                        }
                    });
                    mrecHelpers.put(mrecId, helper);
                }
                // Banner and MREC ids share adGravities and adContainers. If one id is used for
                // both formats, they share one gravity entry and one container.
                adGravities.put(mrecId, gravity);
                helper.loadAd(placement);
            }
        });
    }

    boolean isMrecReady(@NonNull String adId) {
        BaseAd helper = mrecHelpers.get(adId);
        return helper != null && helper.isReady();
    }

    void showMrecOnUi(@NonNull String adId, @Nullable String placement) {
        UnityUtils.runOnUiThread(() -> showMrec(adId, placement));
    }

    void hideMrecOnUi(@NonNull String adId) {
        UnityUtils.runOnUiThread(() -> hideMrec(adId));
    }

    void destroyMrecOnUi(@NonNull String adId) {
        UnityUtils.runOnUiThread(() -> destroyMrec(adId));
    }

    /*
     * GDPR
     */

    boolean showConsentDialog(boolean force) {
        // Returns the consent manager's result as is. When the dialog is dismissed, Unity receives
        // an OnConsentDialogDismiss event. The activity is passed on as ActivityProvider returns
        // it, without a null check.
        return OxConsentManager.getInstance().showConsentDialog(ActivityProvider.getActivity(), force, () -> sendConsentDialogDismissed());
    }

    void initializeConsent(@NonNull GDPRTool gdprTool, @NonNull String privacyPolicyUrl) {
        // The check result comes back through the callback as an OnConsentCheckResult event
        // carrying an isSubjectToGDPR boolean.
        OxConsentManager.getInstance().initialize(ActivityProvider.getActivity(), gdprTool, privacyPolicyUrl, (isSubjectToGDPR) -> sendConsentCheckResult(isSubjectToGDPR));
    }

    void setAdjustTokens(@NonNull OxAdjustTokens tokens) {
        adjustTokens = tokens;
    }

    public void trackEvent(@NonNull String eventName, @Nullable Bundle bundle) {
        OxAdSdkManager.getInstance().trackEvent(eventName, bundle);
    }

    void setLogTaEvent(boolean isLogEvent) {
        OxAdSdkManager.getInstance().setIsLogTaEvent(isLogEvent);
    }

    boolean isLogTaEvent() { return OxAdSdkManager.getInstance().isLogTaEvent(); }

    int getFrequencyOfEvent(int eventIndex) {
        return OxAdSdkManager.getInstance().getFrequencyOfEvent(eventIndex);
    }

    public void showMediationDebugger() {
        UnityUtils.runOnUiThread(() -> openMediationDebugger());
    }

    /**
     * Same pattern as setBannerAutoRefresh, through the IBannerAd interface; with no helper it
     * does nothing.
     */
    private void setMrecAutoRefresh(String adId, boolean activate) {
        IBannerAd adsHelper = mrecHelpers.get(adId);
        if (adsHelper == null) return;
        if (activate) {
            adsHelper.startAutoRefresh();
        } else {
            adsHelper.stopAutoRefresh();
        }
    }

    /**
     * Differs from initializeSdk in two ways: the caller picks the mediation platform, and the
     * event callback also mirrors ad revenue to Firebase Analytics.
     */
    void initializeSdkWithMediation(int mediation) {
        final Activity activity = ActivityProvider.getActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "initializeSdk, current activity is null");
            return;
        }

        // Starts initialization before installing the event callback. On completion, Unity
        // receives OnSdkInitializedCallback.
        OxAdSdkManager.getInstance().initialize(activity, mediation, () -> sendSdkInitialized());
        // The SDK pulls the day count and tokens through this object, which reads this manager's
        // fields at call time.
        OxAdSdkManager.getInstance().setAdEventCallback(new AdEventCallback() {
            @Override
            public int getDayCountSinceInstall() {
                return dayCountSinceInstall;
            }

            @NonNull
            @Override
            public OxAdjustTokens getAdjustTokens() {
                return adjustTokens;
            }

            @Override
            public void onTrackEvent(@NonNull String eventId, @Nullable Bundle bundle) {
                super.onTrackEvent(eventId, bundle);
                try {
                    // Only Ad_Impression_Revenue is mirrored; any other event id stops after the
                    // super call.
                    if (eventId.equals("Ad_Impression_Revenue")) {
                        FirebaseAnalytics firebaseAnalytics;
                        firebaseAnalytics = FirebaseAnalytics.getInstance(ActivityProvider.getContext());
                        Bundle paidAdTrackingParams = new Bundle();
                        // Renames the SDK's bundle keys to the analytics keys: networkName to
                        // ad_source, adformat to ad_format, adUnitIdentifier to ad_unit_name, and
                        // revenue to value. A missing string key gives null, and a missing revenue
                        // gives 0.0.
                        paidAdTrackingParams.putString("ad_platform", bundle.getString("ad_platform"));
                        paidAdTrackingParams.putString("ad_source", bundle.getString("networkName"));

                        paidAdTrackingParams.putString("ad_format", bundle.getString("adformat"));
                        paidAdTrackingParams.putString("ad_unit_name", bundle.getString("adUnitIdentifier"));
                        paidAdTrackingParams.putDouble("value", bundle.getDouble("revenue"));
                        // Currency is always sent as USD; no currency key is read from the bundle.
                        paidAdTrackingParams.putString("currency", "USD");
                        firebaseAnalytics.logEvent("ad_impression", paidAdTrackingParams);
                    }
                } catch (Throwable e) {
                    // Any Throwable, including the NullPointerException from a null bundle, is
                    // caught here and never reaches the SDK. Its message is logged only when debug
                    // mode is on.
                    if (UnityAdManager.this.isDebugEnabled()) {
                        Log.w("error: ", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Needs a current activity. When the switch completes, Unity gets the same
     * OnSdkInitializedCallback event as after the first initialization.
     */
    public void switchMediationPlatform(int platform) {
        final Activity activity = ActivityProvider.getActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "switchMediationPlatform, current activity is null");
            return;
        }

        OxAdSdkManager.getInstance().switchMediationPlatform(activity, platform, () -> sendSdkInitialized());
    }

    /**
     * Leaves the mediation choice to the SDK. The callback installed here supplies the day count
     * and tokens but does not override onTrackEvent, so this class logs no ad_impression event on
     * this path.
     */
    void initializeSdk() {
        final Activity activity = ActivityProvider.getActivity();
        if (activity == null) {
            Log.w("OxUnityAdManager", "initializeSdk, current activity is null");
            return;
        }

        OxAdSdkManager.getInstance().initialize(activity, () -> sendSdkInitialized());
        OxAdSdkManager.getInstance().setAdEventCallback(new AdEventCallback() {
            @Override
            public int getDayCountSinceInstall() {
                return dayCountSinceInstall;
            }

            @NonNull
            @Override
            public OxAdjustTokens getAdjustTokens() {
                return adjustTokens;
            }
        });
    }

    /**
     * setExtraParametersForMax is reached through the BaseAd type, so the four apply methods
     * differ only in which map they read.
     */
    private void applyInterstitialExtraParameters(String adId, String key, String value) {
        BaseAd adsHelper = interstitialHelpers.get(adId);
        if (adsHelper != null) {
            adsHelper.setExtraParametersForMax(key, value);
        }
    }

    private void applyRewardedExtraParameters(String adId, String key, String value) {
        BaseAd adsHelper = rewardedHelpers.get(adId);
        if (adsHelper != null) {
            adsHelper.setExtraParametersForMax(key, value);
        }
    }

    private void applyBannerExtraParameters(String adId, String key, String value) {
        BaseAd adsHelper = bannerHelpers.get(adId);
        if (adsHelper != null) {
            adsHelper.setExtraParametersForMax(key, value);
        }
    }

    private void applyMrecExtraParameters(String adId, String key, String value) {
        BaseAd adsHelper = mrecHelpers.get(adId);
        if (adsHelper != null) {
            adsHelper.setExtraParametersForMax(key, value);
        }
    }

    /**
     * Removes the helper before destroying it, so the map never holds a destroyed helper. An
     * unknown id does nothing.
     */
    private void destroyInterstitial(String adId) {
        OxInterstitialAdHelper helper = interstitialHelpers.remove(adId);
        if (helper != null) {
            helper.destroyAd();
        }
    }

    private void destroyRewarded(String adId) {
        OxRewardedAdHelper helper = rewardedHelpers.remove(adId);
        if (helper != null) {
            helper.destroyAd();
        }
    }

    /**
     * Clears the helper, its gravity and its container, and detaches the container from whatever
     * parent holds it. A later show builds a new container.
     */
    private void destroyBanner(String adId) {
        OxBannerAdHelper helper = bannerHelpers.remove(adId);
        adGravities.remove(adId);
        if (helper != null) {
            helper.destroyAd();
        }
        ViewGroup adContainer = adContainers.remove(adId);
        if (adContainer != null) {
            ViewParent parent = adContainer.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adContainer);
            }
        }
    }

    private void destroyMrec(String adId) {
        OxMrecAdHelper helper = mrecHelpers.remove(adId);
        adGravities.remove(adId);
        if (helper != null) {
            helper.destroyAd();
        }
        ViewGroup adContainer = adContainers.remove(adId);
        if (adContainer != null) {
            ViewParent parent = adContainer.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adContainer);
            }
        }
    }

    private void setBannerAutoRefresh(String adId, boolean activate) {
        OxBannerAdHelper adsHelper = bannerHelpers.get(adId);
        if (adsHelper == null) return;
        if (activate) {
            adsHelper.startAutoRefresh();
        } else {
            adsHelper.stopAutoRefresh();
        }
    }

    /**
     * Creates or reuses the container, has the helper put the ad into it, and only then makes it
     * visible. It stays VISIBLE until hideBanner sets it to GONE.
     */
    private void showBanner(String adId, String placement) {
        OxBannerAdHelper helper = bannerHelpers.get(adId);
        if (helper == null) {
            return;
        }

        ViewGroup adContainer = getAdContainer(adId);
        helper.showAd(adContainer, placement);
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The helper is hidden even when no container exists yet, which is the case before any show.
     * The container itself is kept for reuse.
     */
    private void hideBanner(String adId) {
        IBannerAd helper = bannerHelpers.get(adId);
        if (helper == null) {
            return;
        }
        helper.hideAd();
        ViewGroup adContainer = adContainers.get(adId);
        if (adContainer == null) {
            return;
        }
        adContainer.setVisibility(View.GONE);
    }

    /**
     * Same steps as showBanner, using the MREC helper and the container shared under this id.
     */
    private void showMrec(String adId, String placement) {
        OxMrecAdHelper helper = mrecHelpers.get(adId);
        if (helper == null) return;

        ViewGroup adContainer = getAdContainer(adId);
        helper.showAd(adContainer, placement);
        adContainer.setVisibility(View.VISIBLE);
    }

    private void hideMrec(String adId) {
        IBannerAd helper = mrecHelpers.get(adId);
        if (helper == null) return;

        helper.hideAd();
        ViewGroup adContainer = adContainers.get(adId);
        if (adContainer == null) return;
        adContainer.setVisibility(View.GONE);
    }

    /**
     * Must run while ActivityProvider has a current activity: the activity is used directly both
     * for the new FrameLayout and inside getRootViewGroup.
     */
    private ViewGroup getAdContainer(@NonNull String adId) {
        Activity activity = ActivityProvider.getActivity();

        ViewGroup adContainer = adContainers.get(adId);
        if (adContainer == null) {
            adContainer = new FrameLayout(activity);
            adContainer.setClickable(false);
            // WRAP_CONTENT for both width and height, so the container only takes the size of the
            // ad inside it.
            getRootViewGroup().addView(adContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainers.put(adId, adContainer);
        }

        // The cast works because the container was added with addView(view, width, height) to the
        // window's decor view. That view is a FrameLayout, so it builds FrameLayout.LayoutParams.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
        // Gravity is reapplied on every show, so the latest load's gravity wins. The map has an
        // entry here because load writes it together with creating the helper, and destroy removes
        // both together.
        layoutParams.gravity = UnityUtils.toGravity(adGravities.get(adId));
        adContainer.setLayoutParams(layoutParams);
        return adContainer;
    }

    @NonNull
    private ViewGroup getRootViewGroup() {
        ViewGroup rootViewGroup;
        Activity activity = ActivityProvider.getActivity();

        // Takes the root of the decor view, or the decor view itself if that root is not a
        // ViewGroup. Each container is added as the last child, so it is drawn over the activity's
        // content.
        View rootView = activity.getWindow().getDecorView().getRootView();
        if (rootView instanceof ViewGroup) {
            rootViewGroup = (ViewGroup) rootView;
        } else {
            rootViewGroup = (ViewGroup) activity.getWindow().getDecorView();
        }

        return rootViewGroup;
    }

    /**
     * Static because it uses no instance state; the event carries only its type.
     */
    private static void sendConsentDialogDismissed() {
        JSONObject data = new JSONObject();
        JsonUtils.putString(data, "type", "OnConsentDialogDismiss");
        sendCallback(data);
    }

    /**
     * Sends the consent check result as a JSON boolean next to the type.
     */
    private static void sendConsentCheckResult(boolean isSubjectToGDPR) {
        JSONObject data = new JSONObject();
        JsonUtils.putString(data, "type", "OnConsentCheckResult");
        JsonUtils.putBoolean(data, "isSubjectToGDPR", isSubjectToGDPR);
        sendCallback(data);
    }

    /**
     * Shared by both initialize methods and by switchMediationPlatform, so Unity cannot tell a
     * first initialization from a platform switch.
     */
    private void sendSdkInitialized() {
        JSONObject data = new JSONObject();
        JsonUtils.putString(data, "type", "OnSdkInitializedCallback");
        sendCallback(data);
    }

    /**
     * Never blocks the caller: the message is sent from the shared pool. With three threads, two
     * events emitted close together can reach Unity in either order.
     */
    private static void sendCallback(JSONObject data) {
        executor.execute(() -> sendUnityMessage(data));
    }

    /**
     * Unity passes the JSON text to the method OnOxCallback on the GameObject named
     * PrilaRenCallbacks. Renaming either on the Unity side stops every callback from arriving. The
     * "type" field names the event.
     */
    private static void sendUnityMessage(JSONObject argument) {
        UnityPlayer.UnitySendMessage("PrilaRenCallbacks", "OnOxCallback", argument.toString());
    }

    private static void openMediationDebugger() {
        OxAdSdkManager.getInstance().showMediationDebugger(ActivityProvider.getActivity());
    }

    /**
     * Looks in the banner, MREC, interstitial and rewarded maps in that order and notifies only
     * the first helper found for this id. If no map has the id, the call is dropped.
     */
    void notifyClientShowingLimitation(@NonNull String adId, @Nullable String placement, @NonNull String limitation) {
        OxBannerAdHelper bannerHelper = bannerHelpers.get(adId);
        if (bannerHelper != null) {
            bannerHelper.onClientShowingLimitation(placement, limitation);
            return;
        }
        OxMrecAdHelper mrecHelper = mrecHelpers.get(adId);
        if (mrecHelper != null) {
            mrecHelper.onClientShowingLimitation(placement, limitation);
            return;
        }
        OxInterstitialAdHelper interstitialHelper = interstitialHelpers.get(adId);
        if (interstitialHelper != null) {
            interstitialHelper.onClientShowingLimitation(placement, limitation);
            return;
        }
        OxRewardedAdHelper rewardedHelper = rewardedHelpers.get(adId);
        if (rewardedHelper != null) {
            rewardedHelper.onClientShowingLimitation(placement, limitation);
        }
    }

    /**
     * Three core threads made by SharedThreadFactory. Here it only runs sendCallback tasks through
     * execute; scheduling is not used.
     */
    private static final ScheduledThreadPoolExecutor executor;

    static {
        executor = new ScheduledThreadPoolExecutor(3, new SharedThreadFactory());
    }

    /**
     * Every thread it makes has the same name and is a daemon, so it does not keep the process
     * alive. Each runs at maximum priority and has its own uncaught-exception handler.
     */
    private static class SharedThreadFactory implements ThreadFactory {
        private static void logUncaughtException(Thread thread, Throwable e) {
            Log.e("OxUnityAdManager", "Caught unhandled exception", e);
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread;
            thread = new Thread(runnable, "Ox-Unity-Plugin:shared-thread");
            thread.setDaemon(true);
            thread.setPriority(Thread.MAX_PRIORITY);
            // The per-thread handler only logs, so an exception thrown while sending a message
            // ends that thread without going to the default handler, which on Android ends the
            // process.
            thread.setUncaughtExceptionHandler(SharedThreadFactory::logUncaughtException);
            return thread;
        }
    }
}

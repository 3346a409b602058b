package com.adsdk.android.ads.base;

import android.app.Activity;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;

import app.ads.KeywordManager;

import java.util.HashMap;

/**
 * The ad component is used as base class for the ad formats.
 */
public abstract class BaseAd {
    protected long mRequestTimestamp;
    protected long mShowingTimestamp;
    protected long mLastShowFailedTimestamp = 0L;
    protected String mAdStatus = "Ad is idle";
    protected String mLoadPlacement;
    protected String mShowPlacement;
    protected String mAdUnitId;
    protected String mNetworkName;
    protected String mCreativeId;

    protected Activity mActivity;
    protected boolean mDisplayCalled;

    protected final HashMap<String, String> mMaxExtraParameterMap = new HashMap<>(2);

    public BaseAd(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    /**
     * Appends the current ad status to the limitation and, if a show failed before,
     * the interval since that failure.
     */
    public String appendLimitation(String adEvent) {
        if (adEvent == null) {
            return null;
        }
        adEvent = adEvent + ", Reason: " + mAdStatus;

        long curMills = System.currentTimeMillis();
        // Zero means no earlier failure is recorded, so the first failure gets no interval. For
        // example, failures at 1000 and 4000 ms give "Failed interval: 3000".
        if (mLastShowFailedTimestamp != 0L) {
            adEvent = adEvent + ", Failed interval: " + (curMills - mLastShowFailedTimestamp);
        }
        // Every call stamps the current time, so the next limitation measures its interval from
        // this call.
        mLastShowFailedTimestamp = curMills;

        return adEvent;
    }

    /**
     * must be called when clients is showing ad.
     *
     * @param location The placement to be shown
     * @param event    Showing limitation, if exist
     */
    @CallSuper
    public void clientInvokingShowAd(@Nullable String location, @Nullable String event) {
        // A null event means no showing limitation, which clears the failure time and restarts
        // interval counting.
        if (event == null) {
            mLastShowFailedTimestamp = 0L;
        }
    }

    public abstract void destroyAd();

    public long getDuration(long timestamp) {
        return System.currentTimeMillis() - timestamp;
    }

    public abstract boolean isReady();

    public void loadAd() {
        loadAd(null);
    }

    public abstract void loadAdInternal(String location);

    public void setExtraParametersForMax(@NonNull String key, @Nullable String value) {
        // No-op by default
    }

    /**
     * @param event Showing limitation, if exist
     */
    public abstract void onClientShowingLimitation(@NonNull String event);

    /**
     * @param location The placement to be shown.
     * @param event    Showing limitation, if exist
     */
    public abstract void onClientShowingLimitation(@Nullable String location, @NonNull String event);

    public void loadAd(String location) {
        KeywordManager.getInstance().refresh();
        // Loading before the SDK is initialized is deferred: initialization runs first and the
        // load happens in its completion callback.
        if (OxAdSdkManager.getInstance().isSdkInitialed()) {
            loadAdInternal(location);
        } else {
            OxAdSdkManager.getInstance().initialize(mActivity,
                    () -> loadAdInternal(location));
        }
    }
}

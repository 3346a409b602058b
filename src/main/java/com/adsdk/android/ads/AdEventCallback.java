package com.adsdk.android.ads;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The app's side of event tracking: it supplies the Adjust tokens and the day count since install,
 * and hears every event the SDK tracks through onTrackEvent.
 */
public abstract class AdEventCallback {
    @NonNull
    public abstract OxAdjustTokens getAdjustTokens();

    public abstract int getDayCountSinceInstall();

    /**
     * Hook for each tracked event; does nothing unless overridden.
     */
    public void onTrackEvent(@NonNull String event, @Nullable Bundle params) {
    }
}

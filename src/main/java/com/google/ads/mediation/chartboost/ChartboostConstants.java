package com.google.ads.mediation.chartboost;

import androidx.annotation.NonNull;

import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.StartError;
import com.google.android.gms.ads.AdError;

/**
 * Maps Chartboost SDK errors and adapter errors to AdError, keeping the two domains distinct.
 */
public class ChartboostConstants {

    /**
     * Converts the Chartboost specific {@link CacheError} params to {@link AdError}.
     */
    @NonNull
    static AdError createSDKError(@NonNull CacheError error) {
        // The code comes from the SDK error's code object, and the message is the whole error's
        // toString.
        return new AdError(
                error.getCode().getErrorCode(), error.toString(), "com.chartboost.sdk"
        );
    }

    /**
     * Converts the Chartboost specific {@link ShowError} params to {@link AdError}.
     */
    @NonNull
    static AdError createSDKError(@NonNull ShowError error) {
        return new AdError(
                error.getCode().getErrorCode(), error.toString(), "com.chartboost.sdk"
        );
    }

    /**
     * Converts the Chartboost specific {@link StartError} params to {@link AdError}.
     */
    @NonNull
    static AdError createSDKError(@NonNull StartError error) {
        return new AdError(
                error.getCode().getErrorCode(), error.toString(), "com.chartboost.sdk"
        );
    }

    /**
     * Converts the Chartboost specific {@link ClickError} params to {@link AdError}.
     */
    @NonNull
    static AdError createSDKError(@NonNull ClickError error) {
        return new AdError(
                error.getCode().getErrorCode(), error.toString(), "com.chartboost.sdk"
        );
    }

    /**
     * Use this for failures raised by the adapter itself. Its domain keeps them apart from the
     * "com.chartboost.sdk" errors above.
     */
    @NonNull
    public static AdError createAdapterError(int code, @NonNull String message) {
        return new AdError(code, message, "com.google.ads.mediation.chartboost");
    }
}

package app.ads;

import androidx.annotation.Nullable;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;

/**
 * The Adjust tokens the app's event callback supplies, or null without a callback.
 */
public class AdjustTokenProvider {
    @Nullable
    public static OxAdjustTokens getAdjustTokens() {
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        return callback != null ? callback.getAdjustTokens() : null;
    }
}

package app.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;

/**
 * Amazon APS bidding before a MAX load. Off unless setEnabled(true); this build has no APS app
 * key or slot, so a bid request ends in onFailure (posted to the main thread) and the MAX load
 * goes on without a bid.
 */
public class AmazonBidHelper {
    public interface AmazonBidCallback {
        void onFailure(@NonNull AdError adError);

        void onSuccess(@NonNull DTBAdResponse dtbAdResponse);
    }

    private static boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled(Context context) {
        return enabled;
    }

    public static void loadBid(Context context, @NonNull AmazonBidCallback callback) {
        SdkLog.logDebugWithTag("AmazonBidHelper", "bid request without an APS slot");
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onFailure(new AdError("No APS slot configured")));
    }
}

/*
 * Registers one default-network callback and relays availability changes to a listener on the main
 * thread. start does nothing without a ConnectivityManager, or while a callback is already
 * registered. stop unregisters the callback and drops pending posts, after which start can
 * register again.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the default network and tells its listener, on the main thread, when it comes up
 * (true) or goes away (false).
 */
public class ConnectivityMonitor {
    public interface Listener {
        void onNetworkChanged(boolean available);
    }

    private final ConnectivityManager connectivityManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConnectivityManager.NetworkCallback callback;

    public ConnectivityMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void start(Listener listener) {
        // A repeat start is ignored, so a listener passed to the later call is never used.
        if (connectivityManager == null || callback != null) {
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Posting to the main handler keeps every listener call on the main thread, in the
                // order the system reported them.
                mainHandler.post(() -> listener.onNetworkChanged(true));
            }

            @Override
            public void onLost(Network network) {
                mainHandler.post(() -> listener.onNetworkChanged(false));
            }
        };
        connectivityManager.registerDefaultNetworkCallback(callback);
    }

    public void stop() {
        if (callback != null) {
            connectivityManager.unregisterNetworkCallback(callback);
            callback = null;
        }
        // Clears queued posts even when no callback was registered, so a change posted just before
        // stop is not delivered after it.
        mainHandler.removeCallbacksAndMessages(null);
    }
}

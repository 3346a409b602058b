/*
 * Offers two helpers: toGravity turns a small integer position code into Android Gravity flags,
 * and runOnUiThread posts work to the current activity's UI thread with any Exception caught.
 */
package com.prilaren.oxforunity;

import android.view.Gravity;

import util.ActivityProvider;

public class UnityUtils {
    /**
     * 0 or null gives bottom-centre, 1 centre, 2 top-centre, 3 and 4 bottom-left and bottom-right,
     * 5 and 6 centre-left and centre-right, and 7 and 8 top-left and top-right; anything else,
     * such as 9 or -1, gives plain BOTTOM.
     */
    static int toGravity(Integer gravity) {
        if (gravity == null || gravity == 0) {
            gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (gravity == 1) {
            gravity = Gravity.CENTER;
        } else if (gravity == 2) {
            gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if (gravity == 3) {
            gravity = Gravity.BOTTOM | Gravity.LEFT;
        } else if (gravity == 4) {
            gravity = Gravity.BOTTOM | Gravity.RIGHT;
        } else if (gravity == 5) {
            gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        } else if (gravity == 6) {
            gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        } else if (gravity == 7) {
            gravity = Gravity.TOP | Gravity.LEFT;
        } else if (gravity == 8) {
            gravity = Gravity.TOP | Gravity.RIGHT;
        } else {
            gravity = Gravity.BOTTOM;
        }
        return gravity;
    }

    private static void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The runnable is wrapped in runSafely, so an Exception it throws is printed instead of
     * propagating on the UI thread; Errors are not caught.
     */
    static void runOnUiThread(Runnable runnable) {
        ActivityProvider.getActivity().runOnUiThread(() -> runSafely(runnable));
    }
}

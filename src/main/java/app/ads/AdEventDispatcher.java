package app.ads;

import java.util.Arrays;

/**
 * The shared default handling of an ad event that a listener does not handle itself: the event is
 * logged with its source listener and arguments, and goes nowhere else.
 */
public class AdEventDispatcher {
    private static void dispatch(String event, Object source, Object... args) {
        SdkLog.logDebugWithTag("AdEventDispatcher", event + " from "
                + source.getClass().getName() + " " + Arrays.toString(args));
    }

    public static void onAdOpened(Object source) {
        dispatch("onAdOpened", source);
    }

    public static void onAdLoaded(Object source, Object... args) {
        dispatch("onAdLoaded", source, args);
    }

    public static void onAdLoadFailed(Object source, Object... args) {
        dispatch("onAdLoadFailed", source, args);
    }

    public static void onAdDisplayed(Object source, Object... args) {
        dispatch("onAdDisplayed", source, args);
    }

    public static void onAdRevenueEventTimed(Object source, Object... args) {
        dispatch("onAdRevenueEventTimed", source, args);
    }

    public static void onAdClicked(Object source, Object... args) {
        dispatch("onAdClicked", source, args);
    }

    public static void onAdErrorEvent(Object source, Object... args) {
        dispatch("onAdErrorEvent", source, args);
    }
}

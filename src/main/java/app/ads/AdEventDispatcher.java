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

    public static void onAdImpression(Object source, Object... args) {
        dispatch("onAdImpression", source, args);
    }

    public static void onAdRequestEvent(Object source, Object... args) {
        dispatch("onAdRequestEvent", source, args);
    }

    public static void onAdRevenueEvent(Object source, Object... args) {
        dispatch("onAdRevenueEvent", source, args);
    }

    public static void onAdRevenueEventTimed(Object source, Object... args) {
        dispatch("onAdRevenueEventTimed", source, args);
    }

    public static void onAdBidEvent(Object source, Object... args) {
        dispatch("onAdBidEvent", source, args);
    }

    public static void onAdErrorEvent(Object source, Object... args) {
        dispatch("onAdErrorEvent", source, args);
    }
}

// Stand-in for AppLovin's MaxAd (the MAX SDK is not served here). What the server answers to a load
// (fill, revenue, network, creative, waterfall) is set through the static setters by a test or the
// start's script; by default every unit but an empty one fills, with revenue 0.
package com.applovin.mediation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MaxAd {
    private static final Set<String> noFill = Collections.synchronizedSet(new HashSet<>());
    private static volatile String servedNetworkName;
    private static volatile String servedNetworkPlacement;
    private static volatile String servedCreativeId;
    private static volatile double servedRevenue;
    private static volatile MaxAdWaterfallInfo servedWaterfall;
    private static volatile long showMillis;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final String networkPlacement;
    private final String creativeId;
    private final double revenue;
    private final MaxAdWaterfallInfo waterfall;
    private final String placement;

    static {
        reset();
    }

    public static void reset() {
        noFill.clear();
        servedNetworkName = "AppLovin";
        servedNetworkPlacement = null;
        servedCreativeId = null;
        servedRevenue = 0;
        servedWaterfall = null;
        showMillis = 0;
    }

    public static void setNoFill(String adUnitId, boolean none) {
        if (none) noFill.add(adUnitId); else noFill.remove(adUnitId);
    }

    public static void setNetworkName(String networkName) {
        servedNetworkName = networkName;
    }

    public static void setNetworkPlacement(String networkPlacement) {
        servedNetworkPlacement = networkPlacement;
    }

    public static void setCreativeId(String creativeId) {
        servedCreativeId = creativeId;
    }

    /** Revenue of one impression, in USD. */
    public static void setRevenue(double revenue) {
        servedRevenue = revenue;
    }

    public static void setWaterfall(String name, String[] respondedNetworks, long latencyMillis) {
        servedWaterfall = new MaxAdWaterfallInfo(name, Arrays.asList(respondedNetworks), latencyMillis);
    }

    /** How long a full-screen ad stays up before the user closes it (0 by default). */
    public static void setShowMillis(long millis) {
        showMillis = millis;
    }

    public static long getShowMillis() {
        return showMillis;
    }

    /** The server's answer to a load of adUnitId: null when it fills, else the error. */
    public static MaxError loadError(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new MaxError(-1, "Ad unit id is empty");
        }
        return noFill.contains(adUnitId) ? new MaxError(204, "No Fill") : null;
    }

    /** An ad served now for adUnitId, with what the setters set. */
    public MaxAd(String adUnitId, MaxAdFormat format) {
        this(adUnitId, format, servedNetworkName, servedNetworkPlacement, servedCreativeId,
                servedRevenue, servedWaterfall, null);
    }

    private MaxAd(String adUnitId, MaxAdFormat format, String networkName, String networkPlacement,
                  String creativeId, double revenue, MaxAdWaterfallInfo waterfall, String placement) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.creativeId = creativeId;
        this.revenue = revenue;
        this.waterfall = waterfall;
        this.placement = placement;
    }

    /** The same ad, shown at placement. */
    public MaxAd withPlacement(String placement) {
        return new MaxAd(adUnitId, format, networkName, networkPlacement, creativeId, revenue, waterfall, placement);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public com.applovin.sdk.AppLovinSdkUtils.Size getSize() {
        return format.getSize();
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public double getRevenue() {
        return revenue;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    public String getPlacement() {
        return placement;
    }

    @Override
    public String toString() {
        return format + " " + adUnitId + " from " + networkName + ", revenue " + revenue;
    }
}

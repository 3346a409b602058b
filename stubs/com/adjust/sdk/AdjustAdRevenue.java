// Stand-in for the Adjust SDK's AdjustAdRevenue (not served here): holds what the app sets.
package com.adjust.sdk;

public class AdjustAdRevenue {
    /**
     * These fields are public in this stub, so any caller can read or overwrite them; the Adjust
     * SDK does not make them public.
     */
    public final String source;
    public Double revenue;
    public String currency;
    public String network;
    public String unit;
    public String placement;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setAdRevenueNetwork(String network) {
        this.network = network;
    }

    public void setAdRevenueUnit(String unit) {
        this.unit = unit;
    }

    public void setAdRevenuePlacement(String placement) {
        this.placement = placement;
    }

    @Override
    public String toString() {
        return "AdjustAdRevenue " + source + " revenue=" + revenue + " " + currency + " network=" + network
                + " unit=" + unit + " placement=" + placement;
    }
}

// Stand-in for AppLovin's MaxReward (the MAX SDK is not served here). The reward a rewarded ad
// grants is the server's answer: a test or the start's script sets it with setReward; with none
// set (the default) no onUserRewarded is delivered.
package com.applovin.mediation;

public class MaxReward {
    private static volatile MaxReward served;

    private final String label;
    private final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    /** The reward granted from now on; a null label means none. */
    public static void setReward(String label, int amount) {
        served = label == null ? null : new MaxReward(label, amount);
    }

    public static MaxReward getServedReward() {
        return served;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return amount + " " + label;
    }
}

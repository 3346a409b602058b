package com.adsdk.android.ads.rewarded;

/**
 * The reward a rewarded ad grants: a label and an amount, as the network reported them (empty and
 * 0 when the network gave none).
 */
public class AdReward {
    private String label = "";
    private int amount;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}

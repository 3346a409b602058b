// Stand-in for AppLovin's MaxAdRevenueListener (the MAX SDK is not served here).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}

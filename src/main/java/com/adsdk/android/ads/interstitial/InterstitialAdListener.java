package com.adsdk.android.ads.interstitial;

import app.ads.AdCallbacks;

/**
 * Callbacks for interstitial ad events.
 */
public abstract class InterstitialAdListener extends AdCallbacks {}

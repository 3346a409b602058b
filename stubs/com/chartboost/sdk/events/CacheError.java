// Stand-in for Chartboost's CacheError (the Chartboost SDK is not served here).
package com.chartboost.sdk.events;

public class CacheError extends ChartboostError {
    public CacheError(int errorCode) {
        super(errorCode);
    }
}

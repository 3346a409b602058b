// Stand-in for Chartboost's ClickError (the Chartboost SDK is not served here).
package com.chartboost.sdk.events;

public class ClickError extends ChartboostError {
    public ClickError(int errorCode) {
        super(errorCode);
    }
}

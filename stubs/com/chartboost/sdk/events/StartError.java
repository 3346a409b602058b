// Stand-in for Chartboost's StartError (the Chartboost SDK is not served here).
package com.chartboost.sdk.events;

public class StartError extends ChartboostError {
    public StartError(int errorCode) {
        super(errorCode);
    }
}

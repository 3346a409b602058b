// Stand-in for Chartboost's ShowError (the Chartboost SDK is not served here).
package com.chartboost.sdk.events;

public class ShowError extends ChartboostError {
    public ShowError(int errorCode) {
        super(errorCode);
    }
}

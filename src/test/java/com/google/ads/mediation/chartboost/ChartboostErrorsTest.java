/*
 * Checks that each Chartboost SDK error type becomes an AdError with the SDK's own code, the SDK
 * domain and the error's text. Adapter errors instead carry the code and message the adapter
 * gives, under the adapter's domain.
 */
package com.google.ads.mediation.chartboost;

import static org.junit.Assert.assertEquals;

import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.StartError;
import com.google.android.gms.ads.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartboostErrorsTest {
    @Test
    public void sdkErrorsKeepTheirCodeInChartboostsDomainAndAdapterErrorsHaveTheirOwn() {
        List<AdError> sdk = List.of(ChartboostConstants.createSDKError(new CacheError(1)),
                ChartboostConstants.createSDKError(new ClickError(2)), ChartboostConstants.createSDKError(new ShowError(3)),
                ChartboostConstants.createSDKError(new StartError(4)));
        // The four errors were built with codes 1 to 4 in order, so index i must hold code i + 1.
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, sdk.get(i).getCode());
            assertEquals("com.chartboost.sdk", sdk.get(i).getDomain());
        }
        assertEquals("ShowError(code=3)", sdk.get(2).getMessage());
        AdError own = ChartboostConstants.createAdapterError(101, "Missing app id.");
        assertEquals(List.of(101, "Missing app id.", "com.google.ads.mediation.chartboost"),
                List.of(own.getCode(), own.getMessage(), own.getDomain()));
    }
}

// Stand-in for Google Mobile Ads' MediationAdConfiguration (the SDK is not served here): the context
// and the server parameters of a custom event ("parameter" holds the text set for its unit).
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationAdConfiguration {
    private final Context context;
    private final Bundle serverParameters = new Bundle();

    /** A null parameter leaves "parameter" out of the server parameters. */
    public MediationAdConfiguration(Context context, String parameter) {
        this.context = context;
        if (parameter != null) serverParameters.putString("parameter", parameter);
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }
}

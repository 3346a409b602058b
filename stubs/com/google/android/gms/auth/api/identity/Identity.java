// Stand-in for Play services' Identity entry point (sign-in is not served here). Which account the
// device offers is state that a test or the start's script sets with setAccountIdToken.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

public class Identity {
    static String accountIdToken;

    /** The id token of the account the device offers; null (the default) means no account. */
    public static void setAccountIdToken(String idToken) {
        accountIdToken = idToken;
    }

    public static SignInClient getSignInClient(Activity activity) {
        return new SignInClient(activity);
    }
}

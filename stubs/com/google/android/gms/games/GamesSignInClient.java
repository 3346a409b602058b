// Stand-in for Play Games Services' GamesSignInClient (not served here). Whether the player is
// already signed in (no, by default) and whether the sign-in flow succeeds (yes, by default) are
// state that a test or the start's script sets.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    private static boolean signedIn;
    private static boolean signInSucceeds = true;

    public static void setSignedIn(boolean value) {
        signedIn = value;
    }

    public static void setSignInSucceeds(boolean value) {
        signInSucceeds = value;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        Log.i("PlayGames", "isAuthenticated => " + signedIn);
        return Task.succeeded(new AuthenticationResult(signedIn));
    }

    /** The interactive sign-in flow: it ends signed in when the flow is set to succeed. */
    public Task<AuthenticationResult> signIn() {
        signedIn = signInSucceeds;
        Log.i("PlayGames", "signIn => " + signedIn);
        return Task.succeeded(new AuthenticationResult(signedIn));
    }
}

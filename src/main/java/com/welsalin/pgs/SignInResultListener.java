package com.welsalin.pgs;

/**
 * Called once per first initialize, with false when either the check or the sign-in task fails.
 */
public interface SignInResultListener {

    /// <summary> notify sign in results of Play Games Service </summary>
    void onSignedInResult(boolean signedInSucceeded);
}

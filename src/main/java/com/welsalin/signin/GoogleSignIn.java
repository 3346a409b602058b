/*
 * Runs a one-tap Google sign-in and passes its outcome to Unity as a string. signIn reads the
 * server client id and builds the request. On success it shows the returned UI through
 * startIntentSenderForResult with REQUEST_CODE, and the hosting activity must hand that result to
 * handleActivityResult. Every outcome goes through CallBridge.SendGoogleSignInRsp: the id token on
 * success, an empty string on any failure.
 */
package com.welsalin.signin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.welsalin.utils.CallBridge;

public class GoogleSignIn {

    /**
     * The hosting activity must route results carrying this code to handleActivityResult.
     */
    public static final int REQUEST_CODE = 100;

    private static void log(String text)
    {
    }

    private static String getWebClientId(Activity activity)
    {
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // The meta-data entry holds a string resource id, so it is read with getInt and
            // resolved through getString.
            return activity.getString(bundle.getInt("google_web_client_id"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void onSignInResult(Activity activity, BeginSignInResult result)
    {
        log("onSuccess");
        try {
            PendingIntent pendingIntent = result.getPendingIntent();
            IntentSender intentSender = pendingIntent.getIntentSender();

            // The chosen credential comes back to the activity's onActivityResult, not to a
            // listener here.
            activity.startIntentSenderForResult(intentSender, REQUEST_CODE, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            notifyFailed();
        }
    }

    private static void onSignInError(Exception ex)
    {
        Log.e("GoogleSignIn", "failed:" + ex);
        notifyFailed();
    }


    public static void signIn(Activity activity)
    {
        log("signIn");
        String clientId = getWebClientId(activity);
        // A null or empty client id fails without showing any UI.
        if (TextUtils.isEmpty(clientId))
        {
            notifyFailed();
        }
        else
        {
            SignInClient signInClient = Identity.getSignInClient(activity);
            // Offers saved passwords as well as id tokens, lists every account on the device
            // rather than only ones used before, and lets a single returning account be chosen
            // without a prompt.
            BeginSignInRequest signInRequest = BeginSignInRequest.builder()
                    .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                            .setSupported(true)
                            .build())
                    .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                            .setSupported(true)
                            .setServerClientId(clientId)
                            .setFilterByAuthorizedAccounts(false)
                            .build())
                    .setAutoSelectEnabled(true)
                    .build();
            signInClient.beginSignIn(signInRequest)
                    .addOnSuccessListener((result)->{
                        onSignInResult(activity, result);
                    }).addOnFailureListener((ex)->{
                        onSignInError(ex);
                    });
        }

    }

    public static void signOut(Activity activity)
    {
        SignInClient signInClient = Identity.getSignInClient(activity);
        // Nothing is sent to Unity on sign-out.
        signInClient.signOut();
    }

    private static void notifyFailed()
    {
        log("notifyFailed");
        CallBridge.SendGoogleSignInRsp("");
    }

    private static void notifySuccess(String token)
    {
        log("notifySuccess");
        CallBridge.SendGoogleSignInRsp(token);
    }

    public static void handleActivityResult(Activity activity, Intent data)
    {
        try {
            SignInClient signInClient = Identity.getSignInClient(activity);
            // Throws ApiException when the intent carries no credential, such as after the user
            // closes the prompt, and that is reported as a failure.
            SignInCredential signInCredential = signInClient.getSignInCredentialFromIntent(data);
            String idToken = signInCredential.getGoogleIdToken();

            // A saved password credential has no id token, which Unity takes as a failure.
            if (idToken != null) notifySuccess(idToken);
            else notifyFailed();
        } catch (ApiException e) {
            notifyFailed();
        }
    }
}

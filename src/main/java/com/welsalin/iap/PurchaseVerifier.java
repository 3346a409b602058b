/*
 * Keeps a persistent queue of purchases and checks them one at a time with a server before
 * GooglePay consumes or acknowledges them. addPurchase appends to the queue and saves it to
 * SharedPreferences, then verifyNext posts the head record once a session token is set and no
 * check is running. A server code of 0 removes the record, finishes the purchase through GooglePay
 * and moves on to the next record; other answers report a failure and stop the chain until the
 * next addPurchase or setSessionToken. The queue is reloaded at construction, so unverified
 * purchases survive a restart.
 */
package com.welsalin.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** @noinspection unused*/
public class PurchaseVerifier {
    private final GooglePay        pay;
    private final String           serverUrl;

    /**
     * Set while a request is in flight and cleared in both HTTP callbacks, so a second check
     * cannot start before the first answers.
     */
    private boolean                               verifying       = false;
    /**
     * Also serves as the lock for queue access; insertion order is kept, and verification always
     * takes index 0.
     */
    private final ArrayList<PurchaseRecord>       pendingPurchases = new ArrayList<>();
    /**
     * Sent as the session header; while it is null, nothing is verified.
     */
    private String                                sessionToken;
    /**
     * Created on the first verification and reused afterwards.
     */
    private OkHttpClient                          httpClient;

    /**
     * code is the server's code field or a local -2 or -3 from parsing; iapEnv is passed on to the
     * success message.
     */
    private class VerifyResult {
        public int      code;
        public String   iapEnv;

        public VerifyResult(int code, String iapEnv) {
            this.code = code;
            this.iapEnv = iapEnv;
        }
    }

    public PurchaseVerifier(GooglePay pay, String serverUrl) {
        this.pay = pay;
        this.serverUrl = serverUrl;
        loadTokens();
    }

    private static void log(String msg) {
    }

    /**
     * Sent in the client header as "Android/" plus versionName; empty when the activity is gone or
     * the package lookup fails.
     */
    private String getAppVersion() {
        Context context = pay.getContext();
        if (context == null) return "";

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private SharedPreferences getPrefs() {
        return pay.getContext().getSharedPreferences("purchases", Context.MODE_PRIVATE);
    }

    /**
     * -2 and -3 come from parseVerifyResponse, the other cases match the server's code field, and
     * anything unlisted maps to "verify_unknown".
     */
    private String getVerifyErrorMessage(int errorCode) {
        switch (errorCode) {
            case -1:
                return "verify_illegal_token";
            case -2:
                return "verify_network_error";
            case -3:
                return "verify_unknown_server_error";
            case 40001001:
                return "verify_purchase_unauthorized";
            case 40001002:
                return "verify_invalid_product";
            case 40001003:
                return "verify_user_attacking";
            case 40001004:
                return "verify_get_product_fail";
            case 40001005:
                return "verify_invalid_value";
            case 401:
                return "verify_unauthorized";
            case 403:
                return "verify_forbidden";
            case 400:
                return "verify_params_error";
        }
        return "verify_unknown";
    }

    /**
     * Corrupt JSON stops loading at the bad entry and keeps the records read before it.
     */
    private void loadTokens() {
        synchronized (pendingPurchases) {
            String jsonStr = getPrefs().getString("tokens", null);
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONArray array = new JSONArray(jsonStr);
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject json = array.optJSONObject(i);
                        PurchaseRecord record = new PurchaseRecord(json);
                        pendingPurchases.add(record);
                    }
                } catch (JSONException e) {
                    log("purchase data corrupted");
                }
            }
        }
    }

    /**
     * Storage is rewritten only if a record with this token was in the queue.
     */
    private void removePurchase(PurchaseRecord record) {
        if (pendingPurchases.remove(record)) {
            saveTokens();
        }
    }

    /**
     * The whole queue is rewritten as a JSON array under "tokens"; apply saves asynchronously.
     */
    private void saveTokens() {
        synchronized (pendingPurchases) {
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < pendingPurchases.size(); ++i) {
                    PurchaseRecord record = pendingPurchases.get(i);
                    array.put(i, record.toJson());
                }
                getPrefs().edit().putString("tokens", array.toString()).apply();
            } catch (JSONException ignored) {
            }
        }
    }


    /**
     * Holding the lock keeps these checks and the read of the head consistent with a concurrent
     * addPurchase.
     */
    private void verifyNext() {
        synchronized (pendingPurchases) {
            if (verifying) {
                log("wait verify complete");
                return;
            }

            if (pendingPurchases.isEmpty()) {
                log("no pending purchase to verify");
                return;
            }
            if (sessionToken == null) return; // queued until setSessionToken
            verifyPurchase(pendingPurchases.get(0));
        }
    }


    /**
     * Runs under verifyNext's lock; the callbacks below run on an OkHttp worker thread, so
     * GooglePay's notify and consume calls are made from that thread.
     */
    private void verifyPurchase(PurchaseRecord record) {
        if (verifying) {
            log("verify purchase one by one");
            return;
        }
        verifying = true;
        if (httpClient == null) httpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(serverUrl + "purchase/google/product/query")
                .addHeader("X-SNB-SESSION-TOKEN", sessionToken)
                .addHeader("X-CLIENT", "Android/" + getAppVersion())
                .post(RequestBody.create(record.toJson().toString(), MediaType.parse("application/json")))
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            private VerifyResult parseVerifyResponse(Response response) {
                // A non-2xx status, a missing body or unreadable JSON all become -2; a body
                // without "code" becomes -3.
                if (!response.isSuccessful()) return new VerifyResult(-2, null);

                ResponseBody body = response.body();
                if (body == null) return new VerifyResult(-2, null);

                try {
                    JSONObject json = new JSONObject(body.string());
                    int code = json.optInt("code", -3);
                    String env = json.optString("iapEnv", null);
                    return new VerifyResult(code, env);
                } catch (Exception e) {
                    return new VerifyResult(-2, null);
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                verifying = false;
                pay.notifyPurchaseFail(record.productId, getVerifyErrorMessage(-2));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                verifying = false;
                VerifyResult result = parseVerifyResponse(response);
                // -2 and -3 keep the record at the head for a later retry; every other code,
                // success or server rejection, drops it.
                if (result.code != -2 && result.code != -3) {
                    removePurchase(record);
                }

                if (result.code == 0) {
                    pay.consumeOrAcknowledge(record.productId, record.purchaseToken, result.iapEnv);
                    // The queue advances only after success; after a failure the remaining records
                    // wait.
                    verifyNext();
                } else {
                    pay.notifyPurchaseFail(record.productId, getVerifyErrorMessage(result.code));
                }
            }
        });
    }

    /**
     * Setting a token starts any queued verification.
     */
    public void setSessionToken(String token) {
        this.sessionToken = token;
        verifyNext();
    }

    /**
     * The record is saved before verifying, so it survives a restart until the server returns a
     * code other than -2 or -3.
     */
    public void addPurchase(Purchase purchase) {
        synchronized (pendingPurchases) {
            PurchaseRecord record = new PurchaseRecord(purchase);
            pendingPurchases.add(record);
            saveTokens();
        }
        verifyNext();
    }
}

/*
 * Bridges Google Play Billing to a Unity scene: static entry points called from Unity load a
 * product-type map, start purchases, restore owned items and report each outcome through
 * UnitySendMessage to the "Managers" object. Work that needs the billing service goes through
 * runWhenReady, which hops onto the activity's UI thread and either runs the task at once or
 * queues it until connectBilling's setup callback flushes the queue. A completed purchase is not
 * reported straight away: it goes to PurchaseVerifier, which checks it with the server and then
 * calls consumeOrAcknowledge, whose result sends OnPurchaseSuccess or OnPurchaseFail. Product
 * details are cached in productDetails and refilled by querying every id in skuConfig.
 */
package com.welsalin.iap;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** @noinspection unused*/
public class GooglePay {
    /**
     * Singleton set once by initialize; every static entry point logs and returns, or returns
     * null, while it is still null.
     */
    private static GooglePay instance;

    /**
     * Weak so the static singleton does not keep the activity alive; once it is collected,
     * UI-thread tasks and billing flows are dropped without a message and getContext returns null.
     */
    private final WeakReference<Activity> activityRef;
    private final BillingClient billingClient;
    /**
     * Tasks waiting for a billing connection. It is filled by runWhenConnected and flushed by the
     * setup callback, and both run on the UI thread, so the list is used from one thread.
     */
    private final ArrayList<Runnable> pendingTasks = new ArrayList<>();
    /**
     * connecting stops a second startConnection while one is in flight; connected is true only
     * after a setup that returned OK, until the service disconnects.
     */
    private boolean connecting = false;
    private boolean connected  = false;
    /**
     * Maps product id to type: 0 consumable, 1 non-consumable, 2 subscription; a missing or other
     * value matches none of the three helpers below.
     */
    private JSONObject skuConfig;
    /**
     * Details from the last full query, replaced as a whole each time; null until the first query
     * completes.
     */
    private List<ProductDetails> productDetails;
    /**
     * Product whose billing flow is open, so a failed onPurchasesUpdated can still name it in
     * OnPurchaseFail; cleared after either outcome.
     */
    private String pendingProductId;

    private final PurchaseVerifier purchaseVerifier;

    private GooglePay(Activity activity, String serverUrl) {
        activityRef = new WeakReference<>(activity);
        purchaseVerifier = new PurchaseVerifier(this, serverUrl);
        // Pending purchases are enabled for one-time products only, and every purchase update
        // lands in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .setListener(this::onPurchasesUpdated)
                .build();
        // Connecting at once means the first task usually finds the client ready; tasks that
        // arrive earlier are queued.
        connectBilling();
    }

    /**
     * optInt with default -1 means an id absent from skuConfig is none of the three types; with
     * {"coins":0}, "coins" is consumable and "gold" matches nothing.
     */
    private boolean isConsumable(String productId) {
        return skuConfig.optInt(productId, -1) == 0;
    }

    private boolean isNonConsumable(String productId) {
        return skuConfig.optInt(productId, -1) == 1;
    }

    private boolean isSubscription(String productId) {
        return skuConfig.optInt(productId, -1) == 2;
    }

    /**
     * Result of acknowledging a non-consumable or subscription; env is the server's iapEnv,
     * carried into the success JSON.
     */
    private void onAcknowledgeResult(String productId, String env, BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) notifyPurchaseSuccess(productId, env);
        else notifyPurchaseFail(productId, errorCodeToString(responseCode));
    }

    /**
     * The purchaseToken argument is unused; only the response code decides between success and
     * failure.
     */
    private void onConsumeResult(String productId, String env, @NonNull BillingResult billingResult, @NonNull String purchaseToken) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) notifyPurchaseSuccess(productId, env);
        else notifyPurchaseFail(productId, errorCodeToString(responseCode));
    }

    /**
     * A null here means the id was still missing after a fresh query, and it is reported as
     * "network" whatever the cause.
     */
    private void onDetailsForPurchase(String productId, @Nullable ProductDetails details) {
        if (details != null) {
            launchBillingFlow(details);
        } else {
            notifyPurchaseFail(productId, "network");
        }
    }

    private void fetchDetailsThenPurchase(String productId) {
        findProductDetails(productId, details -> onDetailsForPurchase(productId, details));
    }

    /**
     * OnNotifyRestoreFinished is sent even when the query fails, and unacknowledged purchases are
     * only queued for verification by then, so their results can arrive after the finished
     * message.
     */
    private void onRestoreQueried(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                handleRestoredPurchase(purchase);
            }
        }
        notifyRestoreFinished();
    }

    /**
     * Only INAPP purchases are queried, so owned subscriptions are not restored here.
     */
    private void queryPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params, this::onRestoreQueried);
    }

    /**
     * The cache is replaced by whatever came back, an empty list on failure. onLoaded still runs,
     * so a waiting caller receives null.
     */
    private void onProductDetailsLoaded(Runnable onLoaded, @NonNull List<ProductDetails> detailsList) {
        log("" + detailsList);
        productDetails = detailsList;
        if (onLoaded != null) onLoaded.run();
    }

    /**
     * One request for products of one type, as the billing library takes no mixed or empty list;
     * what it finds is added to found before next runs.
     */
    private void queryProductDetails(List<QueryProductDetailsParams.Product> products, List<ProductDetails> found, Runnable next) {
        if (products.isEmpty()) {
            next.run();
            return;
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, (billingResult, detailsList) -> {
            log("loadInAppSkuDetails => " + billingResult.getResponseCode());
            // A failed request still calls next with nothing added, so the chain always reaches
            // onProductDetailsLoaded.
            if (detailsList != null) found.addAll(detailsList);
            next.run();
        });
    }

    /**
     * Static so loadProducts can pass it as a method reference; it only refills the cache, with no
     * callback.
     */
    private static void refreshProductDetails() {
        instance.queryProductDetails(null);
    }

    /**
     * Runs after the refill, so onFound receives null when the query did not return this id.
     */
    private void deliverProductDetails(Consumer<ProductDetails> consumer, String productId) {
        consumer.accept(getProductDetails(productId));
    }

    /**
     * Must run on the UI thread, as runWhenReady ensures; when disconnected the task waits in
     * pendingTasks and connectBilling is called again, which does nothing if a connection is
     * already under way.
     */
    private void runWhenConnected(Runnable task) {
        if (connected) {
            task.run();
        } else {
            pendingTasks.add(task);
            connectBilling();
        }
    }

    /**
     * If the activity is gone the purchase is dropped with no Unity message.
     */
    private void launchBillingFlow(ProductDetails details) {
        Activity activity = activityRef.get();
        if (activity == null) return;

        // Set before launching so a failure in onPurchasesUpdated can be reported against this
        // product.
        pendingProductId = details.getProductId();
        BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
                .build();
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params))
                .build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    /**
     * Queries every id in skuConfig, treating type 2 as SUBS and everything else as INAPP: the
     * in-app products first, then the subscriptions. Without a config it returns early and onLoaded
     * never runs.
     */
    private void queryProductDetails(Runnable onLoaded) {
        if (skuConfig == null) {
            log("No InApp sku IDs");
            return;
        }

        // Ids are split by type because each request holds a single product type;
        // {"coins":0,"vip":2} gives inAppList [coins] and subsList [vip].
        ArrayList<QueryProductDetailsParams.Product> inAppList = new ArrayList<>();
        ArrayList<QueryProductDetailsParams.Product> subsList = new ArrayList<>();
        Iterator<String> iterator = skuConfig.keys();
        while (iterator.hasNext()) {
            String id = iterator.next();
            String productType = isSubscription(id) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
            (isSubscription(id) ? subsList : inAppList).add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(productType)
                    .build());
        }
        List<ProductDetails> found = new ArrayList<>();
        // Chained callbacks: in-app query, then subscription query, then cache replacement, all
        // adding to the same found list.
        queryProductDetails(inAppList, found, () -> queryProductDetails(subsList, found, () -> onProductDetailsLoaded(onLoaded, found)));
    }

    /**
     * Cached details are delivered synchronously; otherwise every configured product is queried
     * again and the lookup is retried once.
     */
    private void findProductDetails(String productId, Consumer<ProductDetails> onFound) {
        ProductDetails details = getProductDetails(productId);
        if (details != null) {
            onFound.accept(details);
        } else {
            queryProductDetails(() -> deliverProductDetails(onFound, productId));
        }
    }

    private void notifyRestoreFinished() {
        UnityPlayer.UnitySendMessage("Managers", "OnNotifyRestoreFinished", "");
    }

    /**
     * Only PURCHASED entries go to the verifier; entries in any other state, such as PENDING, are
     * skipped here.
     */
    private void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        log("onPurchasesUpdated:" + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchaseVerifier.addPurchase(purchase);
                }
            }
            pendingProductId = null;
        } else if (pendingProductId != null) {
            notifyPurchaseFail(pendingProductId, errorCodeToString(billingResult.getResponseCode()));
            pendingProductId = null;
        }
    }

    /**
     * Posting to the UI thread first keeps connected, pendingTasks and the task itself on one
     * thread.
     */
    private void runWhenReady(Runnable task) {
        runOnUiThread(() -> runWhenConnected(task));
    }

    /**
     * If the activity has been collected, the task is dropped without running.
     */
    private void runOnUiThread(Runnable task) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        activity.runOnUiThread(task);
    }

    /**
     * The connecting guard gives overlapping callers one shared startConnection; their tasks are
     * already in pendingTasks.
     */
    private void connectBilling() {
        if (connecting) {
            log("Still in connecting, ignore");
            return;
        }
        connecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                log("onBillingSetupFinished:" + billingResult.getResponseCode());
                // Connected only on OK, so the next task reconnects after a failed setup. The
                // queued tasks run either way and get the billing client's own answer.
                connected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                connecting = false;
                // Flushed on the UI thread, the same thread that fills pendingTasks.
                runOnUiThread(this::runPendingTasks);
            }

            private void runPendingTasks() {
                for (Runnable task : pendingTasks) {
                    task.run();
                }
                // Cleared only after the loop, so each queued task runs once per setup callback.
                pendingTasks.clear();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Queued tasks are not run here; they wait for the next setup, which the next
                // runWhenConnected starts.
                connected = false;
                connecting = false;
                log("onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Reads only the cache, so it returns null until loadProducts' query has finished, for unknown
     * ids and for products without a one-time offer; otherwise it returns the store-formatted
     * price string.
     */
    public static String getPrice(String productId) {
        if (instance == null) {
            log("not initialized");
            return null;
        }

        ProductDetails details = instance.getProductDetails(productId);
        if (details == null) return null;

        ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
        if (offerDetails != null) {
            return offerDetails.getFormattedPrice();
        }
        return null;
    }

    /**
     * Later calls are ignored, keeping the first activity and server URL.
     */
    public static void initialize(Activity activity, String apiRoot) {
        if (instance == null) {
            instance = new GooglePay(activity, apiRoot);
        }
    }

    /**
     * config is a JSON object of id to type; invalid JSON is logged and leaves the previous
     * skuConfig and cache in place.
     */
    public static void loadProducts(String config) {
        if (instance == null) {
            log("not initialized");
            return;
        }

        try {
            instance.skuConfig = new JSONObject(config);
            instance.runWhenReady(GooglePay::refreshProductDetails);
        } catch (JSONException e) {
            log("invalid params:" + e);
        }
    }

    /**
     * The outcome arrives later as OnPurchaseSuccess or OnPurchaseFail.
     */
    public static void pay(String productId) {
        if (instance == null) {
            log("not initialized");
            return;
        }
        instance.startPurchase(productId);
    }


    private static void log(String msg) {
    }

    /**
     * Results arrive as OnPurchaseSuccess or OnPurchaseFail for each purchase, plus one
     * OnNotifyRestoreFinished.
     */
    public static void restore() {
        if (instance == null) {
            log("not initialized");
            return;
        }
        instance.restorePurchases();
    }

    private void startPurchase(String productId) {
        runWhenReady(() -> fetchDetailsThenPurchase(productId));
    }

    /**
     * The verifier holds queued purchases until a token is set, so setting one can start
     * verification.
     */
    public static void setAccountToken(String accountToken) {
        if (instance == null) {
            log("not initialized");
            return;
        }
        instance.purchaseVerifier.setSessionToken(accountToken);
    }

    private void restorePurchases() {
        runWhenReady(this::queryPurchases);
    }

    /**
     * Linear scan by exact id; returns null when nothing is cached or the id is absent.
     */
    private ProductDetails getProductDetails(String productId) {
        if (productDetails == null || productDetails.isEmpty()) return null;
        for (ProductDetails details : productDetails) {
            if (productId.equals(details.getProductId())) return details;
        }
        return null;
    }

    /**
     * Any code not listed maps to "unknown".
     */
    private String errorCodeToString(int errorCode) {
        switch (errorCode) {
            case BillingClient.BillingResponseCode.OK:
                return "ok";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "billing_unavailable";
            case BillingClient.BillingResponseCode.ERROR:
                return "error";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "developer_error";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "feature_not_supported";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "item_already_owned";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "item_not_owned";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "item_unavailable";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "service_disconnected";
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "service_timeout";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "service_unavailable";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "user_canceled";
        }
        return "unknown";
    }

    private ProductDetails.OneTimePurchaseOfferDetails getOneTimeOffer(String productId) {
        ProductDetails details = getProductDetails(productId);
        if (details == null) return null;
        return details.getOneTimePurchaseOfferDetails();
    }

    /**
     * Builds the OnPurchaseSuccess payload with keys pId, revenue, currency and iapEnv; the catch
     * is left empty.
     */
    private String buildPurchaseJson(String productId, double price, String currency, String env) {
        JSONObject json = new JSONObject();
        try {
            json.put("pId", productId);
            json.put("revenue", price);
            json.put("currency", currency);
            json.put("iapEnv", env);
        } catch (JSONException ignored) {}
        return json.toString();
    }

    /**
     * An acknowledged purchase is reported at once with env "RESTORE"; an unacknowledged one goes
     * through server verification like a new purchase. Only the first product id is used.
     */
    private void handleRestoredPurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            purchaseVerifier.addPurchase(purchase);
        } else {
            notifyPurchaseSuccess(purchase.getProducts().get(0), "RESTORE");
        }
    }

    /**
     * The payload is one comma-joined string, e.g. "coins,user_canceled".
     */
    void notifyPurchaseFail(String productId, String errorCode) {
        UnityPlayer.UnitySendMessage("Managers", "OnPurchaseFail", String.format("%s,%s", productId, errorCode));
    }

    /**
     * Revenue comes from micros, so 990000 micros gives 0.99; without cached one-time offer
     * details, such as an empty cache, revenue stays 0 and currency empty.
     */
    void notifyPurchaseSuccess(String productId, String env) {
        double price = 0;
        String currency = "";
        ProductDetails.OneTimePurchaseOfferDetails offerDetails = getOneTimeOffer(productId);
        if (offerDetails != null) {
            price = offerDetails.getPriceAmountMicros() / 1E6;
            currency = offerDetails.getPriceCurrencyCode();
        }
        String productInfo = buildPurchaseJson(productId, price, currency, env);
        UnityPlayer.UnitySendMessage("Managers", "OnPurchaseSuccess", productInfo);
    }

    /**
     * Called by PurchaseVerifier from its HTTP callback after the server accepts a purchase. Types
     * 1 and 2 are acknowledged and type 0 is consumed; an id with no type is only logged, and no
     * Unity message follows.
     */
    void consumeOrAcknowledge(String productId, String purchaseToken, String env) {
        if (isNonConsumable(productId) || isSubscription(productId)) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> onAcknowledgeResult(productId, env, billingResult));
        } else if (isConsumable(productId)) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            billingClient.consumeAsync(consumeParams, (billingResult, token) -> onConsumeResult(productId, env, billingResult, token));
        } else {
            log("unknown type of product: " + productId);
        }
    }

    /**
     * May return null once the activity is collected.
     */
    Context getContext() {
        return activityRef.get();
    }
}

// Stand-in for Play Billing's BillingClient (Play Billing is not served here). It answers unpaid:
// nothing owned, and a launched purchase flow ends USER_CANCELED, unless a test's own call hands it
// a purchase (setFlowPurchase, addOwnedPurchase). The catalogue is state set with addProduct.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final String TAG = "Billing";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<ProductDetails> catalogue = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static Purchase flowPurchase;

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult result, List<ProductDetails> details);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult result);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult result, String purchaseToken);
    }

    /** Puts a product in the store's catalogue; a SUBS product has no one-time offer. */
    public static void addProduct(String id, String type, String formattedPrice, long priceMicros, String currency) {
        catalogue.add(new ProductDetails(id, type, ProductType.SUBS.equals(type) ? null
                : new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceMicros, currency)));
    }

    /** The next launched purchase flow ends OK with this purchase, which is then owned. */
    public static void setFlowPurchase(Purchase purchase) {
        flowPurchase = purchase;
    }

    public static void addOwnedPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    public static void reset() {
        catalogue.clear();
        owned.clear();
        flowPurchase = null;
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the context and returns a plain builder; Play Billing's builder keeps the context
     * and checks it when building.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Ignores params, and build() below checks neither this call nor the listener, where Play
         * Billing's build throws when either is missing.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response code " + code);
    }

    private static String typeOf(String productId) {
        for (ProductDetails d : catalogue) {
            if (d.getProductId().equals(productId)) return d.type;
        }
        return ProductType.INAPP;
    }

    private static Purchase ownedWithToken(String token) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(token)) return p;
        }
        return null;
    }

    /**
     * Always reports OK on the main looper with no service behind it, so
     * onBillingServiceDisconnected is never called here.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        Log.i(TAG, "startConnection");
        MAIN.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        MAIN.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product p : params.products) {
                for (ProductDetails d : catalogue) {
                    if (d.getProductId().equals(p.productId) && d.type.equals(p.productType)) found.add(d);
                }
            }
            Log.i(TAG, "queryProductDetailsAsync " + params.products.size() + " ids, " + found.size() + " found");
            l.onProductDetailsResponse(result(BillingResponseCode.OK), found);
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        MAIN.post(() -> {
            List<Purchase> found = new ArrayList<>();
            for (Purchase p : owned) {
                if (typeOf(p.getProducts().get(0)).equals(params.productType)) found.add(p);
            }
            Log.i(TAG, "queryPurchasesAsync " + params.productType + ": " + found.size() + " owned");
            l.onQueryPurchasesResponse(result(BillingResponseCode.OK), found);
        });
    }

    /**
     * Shows no purchase screen: it returns OK at once and posts the outcome of the stored
     * flowPurchase to the listener, where Play Billing reports only after the user acts on its
     * screen.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = flowPurchase;
        flowPurchase = null;
        Log.i(TAG, "launchBillingFlow " + params.productDetailsParamsList.get(0).productDetails.getProductId()
                + (purchase == null ? ": cancelled" : ": purchased"));
        MAIN.post(() -> {
            if (purchase == null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            } else {
                owned.add(purchase);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        MAIN.post(() -> {
            Purchase p = ownedWithToken(params.purchaseToken);
            if (p != null) p.acknowledged = true;
            Log.i(TAG, "acknowledgePurchase " + params.purchaseToken + (p != null ? ": ok" : ": not owned"));
            l.onAcknowledgePurchaseResponse(result(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        MAIN.post(() -> {
            boolean removed = owned.remove(ownedWithToken(params.purchaseToken));
            Log.i(TAG, "consumeAsync " + params.purchaseToken + (removed ? ": ok" : ": not owned"));
            l.onConsumeResponse(result(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                    params.purchaseToken);
        });
    }
}

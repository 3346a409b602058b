/*
 * Holds one purchase awaiting server verification, as a product id and a token, and converts it to
 * and from the JSON that is stored on disk and posted to the server.
 */
package com.welsalin.iap;

import com.android.billingclient.api.Purchase;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseRecord {
    public String    productId;
    public String    purchaseToken;

    /**
     * Only the first product of the purchase is kept.
     */
    public PurchaseRecord(Purchase purchase) {
        productId = purchase.getProducts().get(0);
        purchaseToken = purchase.getPurchaseToken();
    }

    /**
     * Missing keys become empty strings through optString.
     */
    public PurchaseRecord(JSONObject json) {
        productId = json.optString("productId");
        purchaseToken = json.optString("purchaseToken");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", productId);
            json.put("purchaseToken", purchaseToken);
        } catch (JSONException ignored) {}

        return json;
    }

    /**
     * Equality and hash use the token alone, so list removal matches any record with the same
     * token.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PurchaseRecord that = (PurchaseRecord) o;
        return Objects.equals(purchaseToken, that.purchaseToken);
    }

    @Override
    public int hashCode() {
        return Objects.hash(purchaseToken);
    }
}

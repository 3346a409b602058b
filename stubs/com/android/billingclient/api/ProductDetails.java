// Stand-in for Play Billing's ProductDetails (Play Billing is not served here): one catalogue entry.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    final String type;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String type, OneTimePurchaseOfferDetails offer) {
        this.productId = productId;
        this.type = type;
        this.offer = offer;
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    /**
     * Gives only the id and type, where Play Billing's toString also shows the product's JSON.
     */
    @Override
    public String toString() {
        return "ProductDetails{" + productId + ", " + type + "}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}

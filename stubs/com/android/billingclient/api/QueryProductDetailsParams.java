// Stand-in for Play Billing's QueryProductDetailsParams (Play Billing is not served here).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> products = new ArrayList<>();

        /** As Play Billing does, refuses an empty list and one that mixes product types. */
        public Builder setProductList(List<Product> products) {
            if (products.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            for (Product product : products) {
                if (!product.productType.equals(products.get(0).productType)) {
                    throw new IllegalArgumentException("All products should be of the same product type.");
                }
            }
            this.products = new ArrayList<>(products);
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(products);
        }
    }

    public static final class Product {
        final String productId;
        final String productType;

        private Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;
            private String productType;

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                this.productType = productType;
                return this;
            }

            /**
             * Builds with a null id or type, where Play Billing's build throws when either is
             * missing.
             */
            public Product build() {
                return new Product(productId, productType);
            }
        }
    }
}

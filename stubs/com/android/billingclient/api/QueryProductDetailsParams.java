package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's QueryProductDetailsParams (see {@link BillingClient}): the
 * products to query.
 */
public final class QueryProductDetailsParams {

    public static final class Product {
        private final String mProductId;

        private Product(String productId) {
            mProductId = productId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String mProductId;

            public Builder setProductId(String productId) {
                mProductId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                // The type is ignored and never required, unlike the library, whose Product build
                // throws without it.
                return this;
            }

            public Product build() {
                return new Product(mProductId);
            }
        }
    }

    public static final class Builder {
        private final List<String> mProductIds = new ArrayList<>();

        public Builder setProductList(List<Product> products) {
            for (Product product : products) {
                mProductIds.add(product.mProductId);
            }
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(mProductIds);
        }
    }

    private final List<String> mProductIds;

    private QueryProductDetailsParams(List<String> productIds) {
        mProductIds = productIds;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getProductIds() {
        return mProductIds;
    }
}

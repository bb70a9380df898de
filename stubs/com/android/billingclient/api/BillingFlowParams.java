package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's BillingFlowParams (see {@link BillingClient}): the product to
 * buy.
 */
public final class BillingFlowParams {

    public static final class ProductDetailsParams {
        private final ProductDetails mProductDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            mProductDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails mProductDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                mProductDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(mProductDetails);
            }
        }
    }

    public static final class Builder {
        private ProductDetails mProductDetails;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> params) {
            // Keeps only the first entry, unlike the library, which keeps the whole list.
            mProductDetails = params.get(0).mProductDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(mProductDetails);
        }
    }

    private final ProductDetails mProductDetails;

    private BillingFlowParams(ProductDetails productDetails) {
        mProductDetails = productDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    ProductDetails getProductDetails() {
        return mProductDetails;
    }
}

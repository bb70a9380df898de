package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play Billing's BillingClient: the Play Store is not here. The products and
 * their prices are those a run gives with {@link #addProduct}; nothing is owned unless a test's own
 * call {@link #markOwned} says so; a launched purchase ends as cancelled by the user, so nothing is
 * ever bought through it.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int DEVELOPER_ERROR = 5;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, String> PRODUCTS = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final List<Purchase> OWNED = Collections.synchronizedList(new ArrayList<>());

    /** A product of the store, with its formatted price. */
    public static void addProduct(String productId, String formattedPrice) {
        PRODUCTS.put(productId, formattedPrice);
    }

    /** Marks a purchase owned by the user: for a test's own call only. */
    public static void markOwned(Purchase purchase) {
        OWNED.add(purchase);
    }

    /** Forgets the products and the purchases. */
    public static void reset() {
        PRODUCTS.clear();
        OWNED.clear();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Accepts a missing listener, unlike the library, whose build throws.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener mListener;
    private boolean mReady = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        // Answers at once on the calling thread, always with OK; the library connects first and
        // calls back later.
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void endConnection() {
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (String productId : params.getProductIds()) {
            String price = PRODUCTS.get(productId);
            if (price != null) {
                details.add(new ProductDetails(productId, price));
            }
        }
        // The answer comes at once on the calling thread, not later as in the library.
        listener.onProductDetailsResponse(result(mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE), details);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(result(mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE),
                mReady ? new ArrayList<>(OWNED) : new ArrayList<>());
    }

    /**
     * Shows no purchase screen: the flow ends at once as cancelled by the user, or as already
     * owned for a product the user owns.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return result(BillingResponseCode.SERVICE_UNAVAILABLE);
        }
        String productId = params.getProductDetails().getProductId();
        for (Purchase purchase : OWNED.toArray(new Purchase[0])) {
            if (purchase.getProducts().contains(productId)) {
                mListener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
                return result(BillingResponseCode.OK);
            }
        }
        mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        return result(BillingResponseCode.OK);
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode);
    }
}

/*
 * Wraps the Play Billing client for in-app products. Construct it, then call startSetup: when the
 * connection answers OK it tells the listener, loads the products' details into a map keyed by id,
 * and loads the user's purchases. Every list of purchases, whether it comes from that query or
 * from a purchase flow, goes through the signature check, and only the purchases that pass reach
 * the listener. initiatePurchaseFlow needs a product's details to be loaded first, so it only
 * works after onQueryProductDetailsFinished. destroy ends the connection.
 */
package fr.beldelin.wear.watch.framework.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import fr.beldelin.wear.watch.framework.utils.Logger;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps the Play Billing client: connects, loads the products' details and the user's purchases,
 * and launches a purchase. A purchase whose signature does not match the app's public key is
 * dropped.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Tag passed to every Logger call of this class.
     */
    private static final String TAG = "BillingManager";

    /** Response code before the connection has answered. */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    /**
     * onBillingClientSetupFinished and onQueryProductDetailsFinished are called only on an OK
     * response. onPurchasesUpdated receives only verified purchases, and the list may be empty.
     * onPurchaseAlreadyOwned receives the product of the last launched flow.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onQueryProductDetailsFinished(List<ProductDetails> productDetails);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onPurchaseAlreadyOwned(String product);
    }

    private final Activity mActivity;
    private final String mBase64Key;
    private final BillingUpdatesListener mListener;
    private final BillingClient mBillingClient;
    /**
     * Filled only by a successful details query; a later query overwrites the details of the same
     * id and keeps the others.
     */
    private final Map<String, ProductDetails> mProductDetails = new HashMap<>();
    /**
     * Holds -1 until setup answers, then the setup's response code, then SERVICE_UNAVAILABLE after
     * a disconnect.
     */
    private int mResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    /**
     * Set by initiatePurchaseFlow and never cleared, so it names the latest launched product; it
     * is null if no flow was launched.
     */
    private String mProductInFlow;

    public BillingManager(Activity activity, String base64Key, BillingUpdatesListener listener) {
        mActivity = activity;
        mBase64Key = base64Key;
        mListener = listener;
        // The manager itself is the listener, so the results of purchase flows arrive in
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    /**
     * Connects, then loads the details of the products and the user's purchases.
     */
    public void startSetup(final List<String> productIds) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The code is stored before the check, so getBillingClientResponseCode also
                // reports a failed setup.
                mResponseCode = billingResult.getResponseCode();
                Logger.d(TAG, "onBillingSetupFinished: " + mResponseCode);
                // On any non-OK code nothing is queried and the listener is not told; only the
                // stored code shows the failure.
                if (mResponseCode != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                mListener.onBillingClientSetupFinished();
                // Both queries are asynchronous, so their callbacks may arrive in either order.
                queryProductDetails(productIds);
                queryPurchasesAsync();
            }

            @Override
            public void onBillingServiceDisconnected() {
                mResponseCode = BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE;
            }
        });
    }

    private void queryProductDetails(List<String> productIds) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
        }
        mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, productDetails) -> {
                    // On a failure the map keeps any earlier details and the listener is not
                    // called.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Logger.w(TAG, "queryProductDetails: " + billingResult.getResponseCode());
                        return;
                    }
                    for (ProductDetails details : productDetails) {
                        mProductDetails.put(details.getProductId(), details);
                    }
                    // The listener gets the list exactly as the client returned it, not the map.
                    mListener.onQueryProductDetailsFinished(productDetails);
                });
    }

    /**
     * Reloads the user's purchases; does nothing before the connection is made.
     */
    public void queryPurchasesAsync() {
        // Before the connection is ready the call is skipped silently; startSetup calls this
        // itself once setup is OK.
        if (!mBillingClient.isReady()) {
            return;
        }
        mBillingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, (billingResult, purchases) -> {
            // A non-OK result is dropped without a log or a callback.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                handlePurchases(purchases);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // An OK response with a null list falls through to the log branch.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            mListener.onPurchaseAlreadyOwned(mProductInFlow);
        } else {
            Logger.d(TAG, "onPurchasesUpdated: " + responseCode);
        }
    }

    private void handlePurchases(List<Purchase> purchases) {
        // Purchases from the query and from purchase flows both pass through here.
        List<Purchase> verified = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                verified.add(purchase);
            } else {
                Logger.w(TAG, "handlePurchases: invalid signature for " + purchase.getProducts());
            }
        }
        // The listener is called even when nothing passes the check, so it also learns that no
        // valid purchase exists.
        mListener.onPurchasesUpdated(Collections.unmodifiableList(verified));
    }

    /**
     * True when the signature is the SHA1withRSA signature of the data by the app's key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // Empty data, an empty key or an empty signature fails without any cryptography being
        // tried.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(mBase64Key) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded on each call, from base64 of an X.509 SubjectPublicKeyInfo
            // encoding.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mBase64Key, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any exception counts as an invalid signature: bad base64, a malformed key, or a
            // verification error.
            Logger.w(TAG, "verifyPurchase: " + e);
            return false;
        }
    }

    public int getBillingClientResponseCode() {
        return mResponseCode;
    }

    public ProductDetails getProductDetail(String productId) {
        return mProductDetails.get(productId);
    }

    /**
     * Launches the purchase of a product; false when its details are not loaded.
     */
    public boolean initiatePurchaseFlow(String productId) {
        ProductDetails details = mProductDetails.get(productId);
        if (details == null) {
            return false;
        }
        // Recorded before the launch so that an ITEM_ALREADY_OWNED answer can name the product.
        mProductInFlow = productId;
        // The result of launchBillingFlow is ignored, so true only means a launch was attempted.
        mBillingClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
                .build());
        return true;
    }

    public void destroy() {
        // After this the client no longer reports ready, so queryPurchasesAsync does nothing.
        mBillingClient.endConnection();
    }
}

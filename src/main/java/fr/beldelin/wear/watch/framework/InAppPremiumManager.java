/*
 * Tracks whether the user owns a premium in-app product by combining a cached preference flag with
 * purchase results from BillingManager, and offers a dialog to buy the registered products. The
 * host registers products with addSkuToBuy and sets the dialog layout, then calls startSetup,
 * which hands the product ids to the billing manager; resume asks for purchases again.
 * BillingManager calls back into the listener methods here: finished product-detail queries enable
 * the purchase dialog, and purchase updates set and save the premium flag, notify the
 * IInAppPremiumUser and, on a first change to premium, start a thread that messages connected Wear
 * nodes. The dialog fragment reads the manager's fields directly, so it needs setManager and
 * setLayout before its view is created, including after recreation through restoreState.
 */
package fr.beldelin.wear.watch.framework;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.ViewConfigurationCompat;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.billing.BillingManager;
import fr.beldelin.wear.watch.framework.utils.Firebase;
import fr.beldelin.wear.watch.framework.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InAppPremiumManager implements BillingManager.BillingUpdatesListener {

    public final static boolean DEBUG_NOTPREMIUM = false;
    public final static boolean DEBUG_FRAGMENT = false;

    private final static String TAG = "InAppPremiumManager";
    /**
     * Key of a boolean in the default shared preferences; savePremium only ever writes true to it,
     * and the constructor reads it only when cachedPremium is set.
     */
    public static final String PREMIUM_PREF = "PREMIUM_PREF";

    private final Activity mActivity;
    private final BillingManager mBillingManager;
    private final IInAppPremiumUser mPremiumUser;

    /**
     * Becomes true after the first onPurchasesUpdated call and is not reset afterwards.
     */
    private boolean mInitialized = false;
    private boolean mIsPremium = false;

    /**
     * Kept in registration order; startSetup sends these ids to billing, and the dialog walks the
     * same list to bind each product's views.
     */
    private final ArrayList<ProductToBuy> mProducts = new ArrayList<>();


    /**
     * Set once the product-detail query reports back and never cleared here; onGoPremium shows the
     * dialog only when it is true.
     */
    private boolean mReadyToPurchase = false;

    /**
     * Layout resource id copied into the dialog fragment; it stays 0 until setFragmentlayout is
     * called.
     */
    private int mFragmentLayout;

    /**
     * mActivity is assigned before the preference read because that read needs its application
     * context; with cachedPremium a previously saved flag makes isPremium true before billing
     * answers. The billing manager is created last with this as its listener, so callbacks can
     * only target a fully set-up object.
     */
    public InAppPremiumManager(Activity activity, IInAppPremiumUser premiumUser, String base64Key, boolean cachedPremium) {
        mPremiumUser = premiumUser;
        mActivity = activity;
        if (cachedPremium) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
            if (sharedPref.getBoolean(PREMIUM_PREF, false)) {
                mIsPremium = true;
            }
            Logger.d(TAG, "InAppPremiumManager: PREMIUM_PREF from cache is " + mIsPremium);
        }
        mBillingManager = new BillingManager(activity, base64Key, this);
    }

    @Override
    public void onBillingClientSetupFinished() {
        Logger.d(TAG, "Billing Manager setup finished");
    }

    @Override
    public void onQueryProductDetailsFinished(List<ProductDetails> productDetails) {
        Logger.d(TAG, "Billing Manager query details finished");
        // Only marks readiness; the details themselves are fetched later from the billing manager,
        // one product at a time, when the dialog is built.
        mReadyToPurchase = true;
    }

    /**
     * The user counts as premium when at least one purchase is in the PURCHASED state; for example
     * a list of one pending and one purchased item gives premium, while an empty list or only
     * pending items gives false.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        Logger.d(TAG, "Billing Manager purchase finished successfully.");
        boolean premium = false;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                Logger.d(TAG, "onPurchasesUpdated: '" + purchase.getProducts() + "' not purchased yet, state " + purchase.getPurchaseState());
                continue;
            }
            Logger.d(TAG, "onPurchasesUpdated: '" + purchase.getProducts() + "' owned");
            premium = true;
        }

        Logger.d(TAG, "onPurchasesUpdated: User is " + (premium == true ? "PREMIUM" : "NOT PREMIUM"));
        // Only a positive result changes state; a false result never clears mIsPremium, so a
        // cached true survives an empty purchase list.
        if (premium) {
            if (mIsPremium) {
                Logger.d(TAG, "onPurchasesUpdated: cache value was already good, no need to send to devices");
            } else {
                mIsPremium = true;
                // Devices are messaged only on the change from not premium to premium, so repeated
                // updates do not resend.
                SyncNowThread syncNowThread = new SyncNowThread(this);
                syncNowThread.start();
            }

            // Saved on every positive update, even when the flag was already true.
            savePremium(mActivity.getApplicationContext());
        }
        // Runs for every update, premium or not, so the user callback always receives the current
        // flag.
        mInitialized = true;
        mPremiumUser.onPremiumResult(mIsPremium);
    }

    /**
     * Changes only the in-memory flag and notifies the user; it neither saves the preference nor
     * messages devices.
     */
    public void forcePremium() {
        mIsPremium = true;
        mPremiumUser.onPremiumResult(mIsPremium);
    }

    /**
     * Static so it can be called without a manager; apply() writes the change to disk
     * asynchronously.
     */
    public static void savePremium(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(PREMIUM_PREF, true);
        editor.apply();
        Logger.d(TAG, "savePremium: YEAH!");
    }


    @Override
    public void onPurchaseAlreadyOwned(String product) {
        Logger.d(TAG, "onPurchaseAlreadyOwned: " + product);
        Context context = mActivity.getBaseContext();
        Toast.makeText(context, mActivity.getString(R.string.billing_already_owned), Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the product ids registered so far, so addSkuToBuy calls must come first; products
     * added later are not passed to billing.
     */
    public void startSetup() {
        ArrayList<String> skus = new ArrayList<>();
        for (int i = 0; i < mProducts.size(); i++) {
            skus.add(mProducts.get(i).productId);
        }

        mBillingManager.startSetup(skus);
    }

    public void dispose() {
        mBillingManager.destroy();
    }

    /**
     * Purchase results come back through onPurchasesUpdated.
     */
    public void resume() {
        mBillingManager.queryPurchasesAsync();
    }


    /* USER ACTIONS */
    public void addSkuToBuy(String productId, int idButton, int idPicture, int idText, int idResText, String defaultPrice) {
        mProducts.add(new ProductToBuy(productId, idButton, idPicture, idText, idResText, defaultPrice));
    }

    public void addSkuToBuy(String productId, int idButton, int idText, int idResText, String defaultPrice) {
        mProducts.add(new ProductToBuy(productId, idButton, idText, idResText, defaultPrice));
    }

    /**
     * Must be set before onGoPremium or restoreState, since both copy the value into the fragment.
     */
    public void setFragmentlayout(int layout) {
        mFragmentLayout = layout;
    }

    /**
     * The billing response code picks the path: three unavailable or unsupported codes each log an
     * event and show a toast, while any other code, OK included, reaches the default branch.
     */
    public void onGoPremium() {
        int billingClientResponseCode = mBillingManager.getBillingClientResponseCode();
        switch (billingClientResponseCode) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: {
                Firebase.getInstance().logEvent("inapp", "no_account");
                Toast.makeText(mActivity.getBaseContext(), R.string.billing_unavailable, Toast.LENGTH_SHORT).show();
                break;
            }
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: {
                Firebase.getInstance().logEvent("inapp", "unavailable");
                Toast.makeText(mActivity.getBaseContext(), R.string.billing_service_unavailable, Toast.LENGTH_SHORT).show();
                break;
            }
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: {
                Firebase.getInstance().logEvent("inapp", "notsupported");
                Toast.makeText(mActivity.getBaseContext(), R.string.billing_feature_not_supported, Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                Firebase.getInstance().logEvent("inapp", "ready");

                // Until the product-detail query has finished, a toast is shown instead of the
                // dialog.
                if (mReadyToPurchase) {
                    FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();

                    BuyPremiumDialogFragment selectCountryDialogFragment = new BuyPremiumDialogFragment();
                    selectCountryDialogFragment.setLayout(mFragmentLayout);
                    selectCountryDialogFragment.setManager(this);
                    // The tag "premiumDialog" is what restoreState uses to find this fragment
                    // after the activity is recreated.
                    selectCountryDialogFragment.show(ft, "premiumDialog");
                } else {
                    Toast.makeText(mActivity.getBaseContext(), R.string.billing_querydetails_unavailable, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * A recreated fragment comes back without its manager and layout, so they are set again here;
     * a null bundle means a fresh start with nothing to restore. Calling it after
     * setFragmentlayout gives the fragment the right layout.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            FragmentManager fm = mActivity.getFragmentManager();
            BuyPremiumDialogFragment selectCountryDialogFragment = (BuyPremiumDialogFragment) fm.findFragmentByTag("premiumDialog");
            if (selectCountryDialogFragment != null) {
                selectCountryDialogFragment.setManager(this);
                selectCountryDialogFragment.setLayout(mFragmentLayout);
            }
        }
    }

    public boolean isPremium() {
        return mIsPremium;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * onPremiumResult is called on every purchase update and on forcePremium; isPremiumBased
     * chooses between donation and premium wording in the dialog and decides whether the
     * manager-based sync sends anything.
     */
    public interface IInAppPremiumUser {
        void onPremiumResult(boolean premium);

        boolean isPremiumBased();
    }


    /**
     * The manager constructor checks isPremiumBased and the premium flag when the thread runs,
     * while the activity constructor leaves mManager null, so both checks are skipped and the
     * message is always sent. The activity itself is held only weakly; if it has been collected,
     * nothing is sent.
     */
    public static class SyncNowThread extends Thread {

        private final InAppPremiumManager mManager;
        private final WeakReference<Activity> mActivityRef;

        public SyncNowThread(InAppPremiumManager manager) {
            mManager = manager;
            mActivityRef = new WeakReference<>(manager.mActivity);
        }

        public SyncNowThread(Activity activity) {
            mManager = null;
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (mManager != null) {
                if (!mManager.mPremiumUser.isPremiumBased()) {
                    Logger.d(TAG, "sendPremiumToDevices: Not premium based, no need to send");
                    return;
                }

                if (!mManager.mIsPremium) {
                    Logger.d(TAG, "sendPremiumToDevices: Not premium, no need to send");
                    return;
                }
            }

            Activity activity = mActivityRef.get();
            if (activity != null) {
                // A destroyed or finishing activity cannot serve as the context for the Wearable
                // clients, so the thread stops.
                if (activity.isDestroyed() || activity.isFinishing()) {
                    Logger.d(TAG, "sendPremiumToDevices: activity not available anymore");
                    return;
                }
                Logger.d(TAG, "sendPremiumToDevices: execute");
                // Any exception from awaiting the node list or sending, interruption included, is
                // caught below, printed and ends the thread.
                try {
                    Task<List<Node>> nodeListTask = Wearable.getNodeClient(activity).getConnectedNodes();
                    // Block on a task and get the result synchronously (because this is on a background
                    // thread).
                    List<Node> nodes = Tasks.await(nodeListTask);
                    Logger.d(TAG, "sendPremiumToDevices: Nodes request succeeded.");

                    // Checked again because the wait for the node list can take a while, and the
                    // activity may have finished meanwhile.
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }

                    if (nodes != null) {
                        Logger.d(TAG, "sendPremiumToDevices: send on " + nodes.size());
                        for (Node node : nodes) {
                            // Each node gets a message on the application's feature path plus
                            // "/watchfacepremium" with no payload; the returned tasks are not
                            // awaited, so send results are not seen here.
                            Task<Integer> sendMessageTask = Wearable.getMessageClient(activity).sendMessage(node.getId(), AbstractApplication.getInstance().getFeaturePath() + "/watchfacepremium", null);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ties a product id to view ids in the dialog layout; idResText is a string resource formatted
     * with the price, and defaultPrice is used when billing has no price for the product.
     */
    static class ProductToBuy {
        private final String defaultPrice;
        private final String productId;
        private final int idButton;
        private final int idText;
        private final int idResText;
        private final int idPicture;

        public ProductToBuy(String productId, int idButton, int idText, int idResText, String defaultPrice) {
            this.productId = productId;
            this.idButton = idButton;
            // -1 marks "no picture", which the dialog checks before clipping a picture view.
            this.idPicture = -1;
            this.idText = idText;
            this.idResText = idResText;
            this.defaultPrice = defaultPrice;
        }

        public ProductToBuy(String productId, int idButton, int idPicture, int idText, int idResText, String defaultPrice) {
            this.productId = productId;
            this.idButton = idButton;
            this.idPicture = idPicture;
            this.idText = idText;
            this.idResText = idResText;
            this.defaultPrice = defaultPrice;
        }
    }

    public static class BuyPremiumDialogFragment extends DialogFragment {

        private InAppPremiumManager mManager;
        private int mFragmentLayout;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Window features must be requested before the dialog's content is set, which happens
            // after this method returns, so this is the place to do it.
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // Do not display title
            Window window = dialog.getWindow();
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
            return dialog;
        }

        @Override
        public void onDestroy() {
            // After destruction the fragment no longer refers to the manager; a recreated instance
            // gets it back through restoreState.
            mManager = null;
            super.onDestroy();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // The layout must contain premium_title, premium_desc, premium_container on Wear, and
            // the text and button views of every registered product.
            View rootView = inflater.inflate(mFragmentLayout, container, false);

            // Users who are not premium-based always get donation wording, even when premium;
            // premium-based users get the "already" wording if premium and the purchase wording
            // otherwise.
            if (!mManager.mPremiumUser.isPremiumBased()) {
                ((TextView) rootView.findViewById(R.id.premium_title)).setText(R.string.paid_donate);
                ((TextView) rootView.findViewById(R.id.premium_desc)).setText(R.string.paid_donate_desc);
            } else if (mManager.mIsPremium) {
                ((TextView) rootView.findViewById(R.id.premium_title)).setText(R.string.premium_already);
                ((TextView) rootView.findViewById(R.id.premium_desc)).setText(R.string.premium_desc_already);
            } else {
                ((TextView) rootView.findViewById(R.id.premium_title)).setText(R.string.premium);
                ((TextView) rootView.findViewById(R.id.premium_desc)).setText(R.string.premium_desc);
            }


            if (AbstractApplication.getInstance().isWear()) {
                // Taking focus lets the container receive the rotary events handled by the
                // listener below.
                View premiumContainer = rootView.findViewById(R.id.premium_container);
                premiumContainer.requestFocus();
                premiumContainer.setOnGenericMotionListener((v, motionEvent) -> {
                    if ((motionEvent.getAction() == MotionEvent.ACTION_SCROLL)
                            && motionEvent.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER)) {
                        // The scroll amount is the axis value times the platform's scaled vertical
                        // factor; for example a delta of 1.0 with a factor of 64 gives scrollBy(0,
                        // -64). Returning true consumes the rotary event, and other events pass
                        // on.
                        float delta = motionEvent.getAxisValue(MotionEvent.AXIS_SCROLL);
                        float scrollThreshold = delta *
                                ViewConfigurationCompat.getScaledVerticalScrollFactor(
                                        ViewConfiguration.get(getActivity()),
                                        getActivity());
                        v.scrollBy(0, Math.round(-scrollThreshold));
                        return true;
                    }
                    return false;
                });
            }


            for (int i = 0; i < mManager.mProducts.size(); i++) {
                ProductToBuy productToBuy = mManager.mProducts.get(i);
                int idButton = productToBuy.idButton;
                int idPicture = productToBuy.idPicture;
                String productId = productToBuy.productId;

                // The label uses the formatted one-time price when details exist and have a
                // one-time offer; otherwise, for example before details load, it falls back to
                // defaultPrice.
                ProductDetails detail = mManager.mBillingManager.getProductDetail(productId);
                ((TextView) rootView.findViewById(productToBuy.idText)).setText(rootView.getResources().getString(productToBuy.idResText, detail != null && detail.getOneTimePurchaseOfferDetails() != null ? detail.getOneTimePurchaseOfferDetails().getFormattedPrice():productToBuy.defaultPrice));

                // On Wear only, a picture is clipped to the outline of its background drawable.
                if (idPicture != -1 && AbstractApplication.getInstance().isWear()) {
                    rootView.findViewById(idPicture).setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                    rootView.findViewById(idPicture).setClipToOutline(true);
                }

                // productId is a fresh local on each pass, so each button starts the flow for its
                // own product.
                rootView.findViewById(idButton).setOnClickListener(view -> {
                    Logger.d(TAG, "onClick: Launching purchase flow for premium.");
                    Firebase.getInstance().logEvent("inapp", "start");
                    boolean isOK = mManager.mBillingManager.initiatePurchaseFlow(productId);

                    // A false return means the flow did not start, so the same "details
                    // unavailable" toast as in onGoPremium is shown.
                    if (!isOK) {
                        Firebase.getInstance().logEvent("inapp", "retry");
                        Toast.makeText(view.getContext(), R.string.billing_querydetails_unavailable, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return rootView;
        }

        public void setManager(InAppPremiumManager manager) {
            mManager = manager;
        }

        public void setLayout(int fragmentLayout) {
            mFragmentLayout = fragmentLayout;
        }
    }
}

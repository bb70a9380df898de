/*
 * Checks whether the companion Wear app is on each connected watch and shows the result in a
 * dialog or a toast. verifyInstallation starts two asynchronous Wearable API requests. One asks
 * for the nodes that advertise the application's wear capability and the other for all connected
 * nodes. Each callback stores its result in a field and calls verifyNodeAndUpdateUI, which acts
 * only once both fields are set. When some or all watches lack the app, the dialog's INSTALL
 * button sends a Play Store view intent to each such node through RemoteIntent, and
 * mResultReceiver reports each delivery result as a toast.
 */
package fr.beldelin.wear.watch.frameworkmobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.TypedValue;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.intent.RemoteIntent;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class InstallationHelper {
    private static final String TAG = "InstallationHelper";
    private final Activity mActivity;
    /**
     * Stays null until the connected-nodes request succeeds; verifyNodeAndUpdateUI reads null as
     * "not known yet".
     */
    private List<Node> mAllConnectedNodes;
    /**
     * Nodes advertising the wear capability; null until the capability request succeeds.
     */
    private Set<Node> mWearNodesWithApp;
    /**
     * The last dialog shown, kept so that a later callback does not stack another dialog on top of
     * a visible one.
     */
    private AlertDialog mCheckDialog;

    public InstallationHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Both requests run at the same time and may complete in either order, so neither callback can
     * assume the other field is already filled.
     */
    public void verifyInstallation() {
        findWearDevicesWithApp();
        findAllWearDevices();
    }

    private void findWearDevicesWithApp() {
        Logger.d(TAG, "findWearDevicesWithApp: ");
        // FILTER_ALL returns every node known to have the capability, not only reachable ones, so
        // this set can hold watches that are absent from the connected list.
        Task<CapabilityInfo> capabilityInfoTask = Wearable.getCapabilityClient(mActivity)
                .getCapability(AbstractMobileApplication.getInstance().getWearCapability(), CapabilityClient.FILTER_ALL);

        capabilityInfoTask.addOnCompleteListener(
                new OnCompleteListener<CapabilityInfo>() {
                    @Override
                    public void onComplete(Task<CapabilityInfo> task) {
                        if (task.isSuccessful()) {
                            Logger.d(TAG, "Capability request succeeded.");
                            CapabilityInfo capabilityInfo = task.getResult();
                            mWearNodesWithApp = capabilityInfo.getNodes();
                            verifyNodeAndUpdateUI();
                        } else {
                            // On failure the field stays null, so verifyNodeAndUpdateUI keeps
                            // waiting and no result is shown for this run.
                            Logger.d(TAG, "Capability request failed to return any results.");
                        }
                    }
                });
    }

    private void findAllWearDevices() {
        Logger.d(TAG, "findAllWearDevices: ");
        Task<List<Node>> nodeListTask =
                Wearable.getNodeClient(mActivity).getConnectedNodes();

        nodeListTask.addOnCompleteListener(
                new OnCompleteListener<List<Node>>() {
                    @Override
                    public void onComplete(Task<List<Node>> task) {
                        if (task.isSuccessful()) {
                            Logger.d(TAG, "ConnectedNodes request succeeded.");
                            mAllConnectedNodes = task.getResult();
                            verifyNodeAndUpdateUI();
                        } else {
                            // As with the capability request, the field stays null and neither a
                            // dialog nor a toast appears.
                            Logger.d(TAG, "ConnectedNodes request failed to return any results.");
                        }
                    }
                });
    }

    /**
     * Called from both callbacks. The first call usually only logs; the second compares the two
     * results and picks one of four outcomes: no watch, no watch with the app, some watches
     * without it, or all with it.
     */
    private void verifyNodeAndUpdateUI() {
        Logger.d(TAG, "verifyNodeAndUpdateUI: ");
        // Returns while an earlier check dialog is still visible.
        if (mCheckDialog != null && mCheckDialog.isShowing()) return;

        Resources res = mActivity.getResources();

        TypedValue appName = new TypedValue();
        // resolveAttribute fills appName in place from the theme, and appName.string becomes the
        // format argument of the title and messages.
        mActivity.getTheme().resolveAttribute(R.attr.appName, appName, true);

        if (mWearNodesWithApp == null || mAllConnectedNodes == null) {
            Logger.d(TAG,
                    "verifyNodeAndUpdateUI: Waiting on Results for both connected nodes and nodes with app");
        } else if (mAllConnectedNodes.isEmpty()) {
            String message = res.getString(R.string.check_no_devices);
            Logger.d(TAG, "verifyNodeAndUpdateUI: " + message);
            // The async callbacks can arrive after the activity is finishing or destroyed, when a
            // dialog can no longer be shown on it.
            if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(res.getString(R.string.check_title, appName.string));
                builder.setMessage(message);
                mCheckDialog = builder.show();
            }
        } else if (mWearNodesWithApp.isEmpty()) {
            String message = res.getString(R.string.check_missing_all, appName.string);
            Logger.d(TAG, "verifyNodeAndUpdateUI: " + message);
            if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(res.getString(R.string.check_title, appName.string));
                builder.setMessage(message);
                builder.setPositiveButton("INSTALL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openPlayStoreOnWearDevicesWithoutApp();
                    }
                });
                mCheckDialog = builder.show();
            }
        } else if (!mWearNodesWithApp.containsAll(mAllConnectedNodes)) {
            // Joins the display names from mWearNodesWithApp with ", ", and the result is the
            // second format argument of check_missing_some.
            Iterator<Node> nodeIterator = mWearNodesWithApp.iterator();
            StringBuilder builder = new StringBuilder();
            while (nodeIterator.hasNext()) {
                if (builder.length() > 0) builder.append(", ");
                builder.append(nodeIterator.next().getDisplayName());
            }
            String message = res.getString(R.string.check_missing_some, appName.string, builder.toString());
            Logger.d(TAG, "verifyNodeAndUpdateUI: " + message);
            if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                android.app.AlertDialog.Builder builderAlert = new AlertDialog.Builder(mActivity);
                builderAlert.setTitle(res.getString(R.string.check_title, appName.string));
                builderAlert.setMessage(message);
                builderAlert.setPositiveButton("INSTALL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openPlayStoreOnWearDevicesWithoutApp();
                    }
                });
                mCheckDialog = builderAlert.show();
            }
        } else {
            // Every connected node has the app, so a short toast is shown instead of a dialog.
            Toast.makeText(mActivity.getApplicationContext(), res.getString(R.string.check_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects the connected nodes that are not in mWearNodesWithApp and opens the Play Store page
     * on each. It is reached only from an INSTALL button, which exists only after both fields were
     * non-null.
     */
    private void openPlayStoreOnWearDevicesWithoutApp() {
        Logger.d(TAG, "openPlayStoreOnWearDevicesWithoutApp: openPlayStoreOnWearDevicesWithoutApp()");

        ArrayList<Node> wearNodesWithoutAppList = new ArrayList<>();
        for (Node node : mAllConnectedNodes) {
            if (!mWearNodesWithApp.contains(node)) {
                wearNodesWithoutAppList.add(node);
            }
        }

        // Nothing is sent when every connected node already has the app.
        if (!wearNodesWithoutAppList.isEmpty()) {
            Logger.d(TAG, "openPlayStoreOnWearDevicesWithoutApp: Number of nodes without app: "
                    + wearNodesWithoutAppList.size());

            // One intent, with the URI from the application instance, is reused for every node,
            // and startRemoteActivity targets each node by its id.
            Intent intent =
                    new Intent(Intent.ACTION_VIEW)
                            .addCategory(Intent.CATEGORY_BROWSABLE)
                            .setData(Uri.parse(AbstractMobileApplication.getInstance().getPlayStoreUri()));

            for (Node node : wearNodesWithoutAppList) {
                RemoteIntent.startRemoteActivity(
                        mActivity.getApplicationContext(), intent, mResultReceiver, node.getId());
            }
        }
    }

    /**
     * Created during construction, so its Handler binds to the constructing thread's looper and
     * results are delivered on that thread.
     */
    private final ResultReceiver mResultReceiver =
            new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    Logger.d(TAG, "onReceiveResult: onReceiveResult: " + resultCode);
                    if (resultCode == RemoteIntent.RESULT_OK) {
                        Toast.makeText(
                                mActivity.getApplicationContext(), "Successfully sent to device",
                                Toast.LENGTH_SHORT)
                                .show();
                    } else if (resultCode == RemoteIntent.RESULT_FAILED) {
                        Toast.makeText(
                                mActivity.getApplicationContext(),
                                "Failed to send to device.",
                                Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // Any code other than RESULT_OK or RESULT_FAILED raises
                        // IllegalStateException on the handler's thread.
                        throw new IllegalStateException("Unexpected result " + resultCode);
                    }
                }
            };
}

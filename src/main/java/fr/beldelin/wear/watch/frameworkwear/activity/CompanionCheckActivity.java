package fr.beldelin.wear.watch.frameworkwear.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.intent.RemoteIntent;

import java.util.ArrayList;
import java.util.List;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.utils.Utils;
import fr.beldelin.wear.watch.frameworkwear.R;

/**
 * Tells whether a connected phone has the phone app and, when one lacks it, opens the app's store
 * page on it.
 */
public class CompanionCheckActivity extends Activity {

    private TextView mStatus;
    private Button mInstall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Utils.dp(this, 16);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        mStatus = new TextView(this);
        mInstall = new Button(this);
        mInstall.setText(R.string.check_phone_install);
        mInstall.setVisibility(View.GONE);
        content.addView(mStatus);
        content.addView(mInstall);
        setContentView(content);

        Task<List<Node>> connected = Wearable.getNodeClient(this).getConnectedNodes();
        Task<CapabilityInfo> withApp = Wearable.getCapabilityClient(this)
                .getCapability(getString(R.string.capabilityMobile), CapabilityClient.FILTER_ALL);
        Tasks.whenAllComplete(connected, withApp).addOnCompleteListener(this, task -> {
            List<Node> phones = connected.isSuccessful() ? connected.getResult() : new ArrayList<>();
            List<Node> withoutApp = new ArrayList<>(phones);
            if (withApp.isSuccessful()) {
                withoutApp.removeAll(withApp.getResult().getNodes());
            }
            String appName = AbstractApplication.getInstance().getAppName();
            if (phones.isEmpty()) {
                mStatus.setText(R.string.check_phone_no_devices);
            } else if (withoutApp.isEmpty()) {
                mStatus.setText(getString(R.string.check_phone_installed, appName));
            } else {
                mStatus.setText(getString(R.string.check_phone_missing, appName));
                mInstall.setVisibility(View.VISIBLE);
                mInstall.setOnClickListener(v -> openPlayStoreOnPhones(withoutApp));
            }
        });
    }

    private void openPlayStoreOnPhones(List<Node> phones) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.parse(AbstractApplication.getInstance().getPlayStoreUri()));
        for (Node phone : phones) {
            RemoteIntent.startRemoteActivity(getApplicationContext(), intent, mResultReceiver, phone.getId());
        }
    }

    private final ResultReceiver mResultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            mStatus.setText(resultCode == RemoteIntent.RESULT_OK ? R.string.check_phone_sent : R.string.check_phone_failed);
        }
    };
}

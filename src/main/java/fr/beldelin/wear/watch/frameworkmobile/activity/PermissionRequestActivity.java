/*
 * Asks for the runtime permissions a weather or Gmail widget needs, then starts that widget's
 * refresh. onCreate works out once which of the widget's permissions are still missing and hands
 * that list to the request buttons. When nothing is missing or all are granted, performUpdate
 * swaps the buttons for a progress bar and starts the refresh, and a delayed runnable calls
 * endUpdate after four seconds to show finish buttons. A permanent refusal switches the screen to
 * a link to the app's settings page instead. The static helpers let other code check the
 * permissions and open this screen only when something is missing.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.PermissionHelper;
import fr.beldelin.wear.watch.frameworkmobile.data.GmailSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * At 23 characters the tag stays within the log tag length limit of older Android versions.
     */
    private static final String TAG = "PermissionRequestActivi";
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 100;
    /**
     * Public so callers can build the intent; askForPermission writes it and onCreate reads it.
     */
    public static final String EXTRA_WIDGET_ID = "widget_id";
    private int mWidgetId = BaseConfig.WIDGET_TYPE_NONE;

    private Button mBtnSkip, mBtnNext, mBtnDiscover;
    private TextView mTxtDesc;
    private ProgressBar mProgressBar;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so
     * mRunUpdate runs on the UI thread and may touch views.
     */
    Handler mHandler = new Handler();
    Runnable mRunUpdate = new Runnable() {
        @Override
        public void run() {
            endUpdate();
        }
    };
    /**
     * True from performUpdate until endUpdate; while set, the back key is ignored.
     */
    private boolean mPerforming = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate: ");

        if (CorruptedInstallActivity.isInstallCorrupted(this)) return;

        mWidgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, BaseConfig.WIDGET_TYPE_NONE);
        // Computed once and captured by the click listener below, so every tap asks for this same
        // list even after a partial grant.
        List<String> listPermissionsNeeded = checkPermissionForWidget(this, mWidgetId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_perm);
        changeStatusBarColor();

        String widgetName = getFeatureName();

        TextView txtTitle = (TextView) findViewById(R.id.title);
        mTxtDesc = (TextView) findViewById(R.id.desc);

        txtTitle.setText(getString(R.string.slide_perm_title, AbstractApplication.getInstance().getAppName()));
        // Ids other than weather and Gmail give an empty feature name here.
        mTxtDesc.setText(getString(R.string.slide_perm_desc, widgetName.toUpperCase()));

        mBtnSkip = (Button) findViewById(R.id.btn_skip);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnDiscover = (Button) findViewById(R.id.btn_connect);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_pending);

        mBtnNext.setText(R.string.slide_perm_button);
        mBtnDiscover.setText(R.string.slide_perm_button);

        mBtnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View.OnClickListener requestPerm = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is empty when everything is already granted, and also for calories,
                // runner or unknown ids, which need nothing; both cases go straight to the update.
                if (!listPermissionsNeeded.isEmpty()) {
                    ActivityCompat.requestPermissions(PermissionRequestActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                } else {
                    Logger.d(TAG, "All permissions required are already granted...");
                    performUpdate();
                }
            }
        };
        mBtnNext.setOnClickListener(requestPerm);
        mBtnDiscover.setOnClickListener(requestPerm);
    }

    @Override
    public void onBackPressed() {
        if (mPerforming) return;
        super.onBackPressed();
    }

    private void performUpdate() {
        Logger.d(TAG, "Launching an update now.");
        mPerforming = true;
        mBtnDiscover.setVisibility(View.GONE);
        mBtnNext.setVisibility(View.GONE);
        mBtnSkip.setVisibility(View.GONE);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.VISIBLE);

        // Dropping any pending runnable first means repeated calls leave a single endUpdate, with
        // the four-second wait restarted.
        mHandler.removeCallbacks(mRunUpdate);
        // endUpdate fires after a fixed 4000 ms and does not wait for the refresh to report back.
        mHandler.postDelayed(mRunUpdate, 4000);

        updateNow();
    }

    /**
     * Swaps the next and connect listeners for plain finish; the skip button stays hidden.
     */
    private void endUpdate() {
        mPerforming = false;

        View.OnClickListener finishApp = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        mBtnNext.setText(R.string.slide_perm_button_finish);
        mBtnNext.setVisibility(View.VISIBLE);
        mBtnNext.setOnClickListener(finishApp);

        mBtnDiscover.setText(R.string.slide_perm_button_finish);
        mBtnDiscover.setVisibility(View.VISIBLE);
        mBtnDiscover.setOnClickListener(finishApp);

        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * The description switches to the permanent-refusal text; next just closes, while connect
     * opens the settings page and then closes.
     */
    private void endPermanent() {
        mTxtDesc.setText(getString(R.string.slide_perm_permanent_desc));
        mBtnSkip.setVisibility(View.GONE);
        mBtnNext.setText(R.string.slide_perm_button_finish);
        mBtnNext.setVisibility(View.VISIBLE);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnDiscover.setText(R.string.slide_perm_button_permission);
        mBtnDiscover.setVisibility(View.VISIBLE);
        mBtnDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system details page for this package, where the user can grant the
                // permission by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Toast.makeText(getApplicationContext(), R.string.permission_explain, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending callback stops endUpdate from running against views after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Weather maps to widget1 and Gmail to widget6; every other id keeps the empty string.
     */
    private String getFeatureName() {
        String widgetName="";

        switch (mWidgetId) {
            case BaseConfig.WIDGET_TYPE_WEATHER:
                widgetName = getString(R.string.widget1);
                break;
            case BaseConfig.WIDGET_TYPE_GMAIL:
                widgetName = getString(R.string.widget6);
                break;
            case BaseConfig.WIDGET_TYPE_CALORIES:
            case BaseConfig.WIDGET_TYPE_RUNNER:
                break;
        }

        return widgetName;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d(TAG, "Request code: "+ requestCode);
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
                // The helper reduces the result arrays to one value; only GRANTED and
                // REJECTEDPERMANENTLY change the screen, and any other value leaves the buttons in
                // place for another try.
                PermissionHelper.RequestPermissionsResult resultEnum = PermissionHelper.onRequestPermissionsResult(
                        this, permissions, grantResults);
                Logger.d(TAG, "onRequestPermissionsResult :" + resultEnum.name());
                switch (resultEnum) {
                    case GRANTED:
                        performUpdate();
                        break;
                    case REJECTEDPERMANENTLY:
                        endPermanent();
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only weather and Gmail start a refresh; calories, runner and any other id do nothing, though
     * performUpdate still shows the progress bar and finish buttons.
     */
    private void updateNow() {
        switch (mWidgetId) {
            case BaseConfig.WIDGET_TYPE_WEATHER:
                WeatherSequence.updateNow();
                break;
            case BaseConfig.WIDGET_TYPE_GMAIL:
                GmailSequence.updateNow();
                break;
            case BaseConfig.WIDGET_TYPE_CALORIES:
            case BaseConfig.WIDGET_TYPE_RUNNER:
                break;
        }
    }

    /**
     * Returns only the permissions from the widget's set that are not yet granted. Unknown ids,
     * and the steps and calories ids, return an empty list, meaning no request is needed.
     */
    public static List<String> checkPermissionForWidget(Context context, int widgetId) {
        // permission holds the full set for the widget, and permissionsNeeded the subset not yet
        // granted.
        ArrayList<String> permission = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<>();
        switch (widgetId) {
            case BaseConfig.WIDGET_TYPE_WEATHER:
                //Weather
                permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case BaseConfig.WIDGET_TYPE_GMAIL:
                //Gmail
                permission.add("com.google.android.gm.permission.READ_CONTENT_PROVIDER");
                permission.add(Manifest.permission.GET_ACCOUNTS);
                permission.add(Manifest.permission.READ_CONTACTS);
                break;
            case BaseConfig.WIDGET_TYPE_CALORIES:
            case BaseConfig.WIDGET_TYPE_RUNNER:
                break;
        }

        // For example, with Gmail and only GET_ACCOUNTS already granted, the result is the
        // provider permission followed by READ_CONTACTS, in the order added.
        for (String p : permission) {
            Logger.d(TAG, "Check for permission " + p);
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                Logger.d(TAG, "... request");
                permissionsNeeded.add(p);
            } else {
                Logger.d(TAG, "... granted");
            }
        }

        return permissionsNeeded;
    }

    /**
     * Returns true only when nothing is missing; otherwise it starts the request screen and
     * returns false.
     */
    public static boolean checkAndAskIfNeeded(Context context, int widgetId) {
        List<String> perm = checkPermissionForWidget(context, widgetId);
        if (perm.size() == 0) {
            Logger.d(TAG, "All permissions required are already granted...");
            return true;
        }

        askForPermission(context, widgetId);
        return false;
    }

    public static void askForPermission(Context context, int widgetId) {
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        // Needed because callers may pass a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_WIDGET_ID, widgetId);
        context.startActivity(intent);
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // As in the Fit screen, the transparent bar shows the fullscreen layout drawn beneath
            // it.
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

}

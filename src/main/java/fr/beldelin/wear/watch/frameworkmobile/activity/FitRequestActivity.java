/*
 * Runs the Google Fit connection flow for a fitness widget and refreshes that widget once access
 * is granted. onStart checks whether the Google Fit app is installed and shows either the connect
 * buttons or the install buttons. A connect tap first asks for activity recognition on Android 10
 * and later, then asks for read access to fitness data through Google Sign-In. Either path ends in
 * accessGoogleFit, which refreshes the sequence picked by the widget id extra and closes the
 * screen. askForConnection is how other code opens the screen with that id.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.PermissionHelper;
import fr.beldelin.wear.watch.frameworkmobile.data.CaloriesSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.DistanceSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.FitSequence;

import java.util.Arrays;

public class FitRequestActivity extends AppCompatActivity {

    private static final String TAG = "FitRequestActivity";
    /**
     * The two request codes tell the runtime permission callback apart from the sign-in result in
     * onActivityResult.
     */
    private static final int REQUEST_ID_ACTIVITY_RECOGNITION = 100;
    private static final int REQUEST_ID_FIT_AUTH = 101;
    private static final String EXTRA_WIDGET_ID = "widget_id";
    /**
     * Set from the intent in onCreate and read only by updateNow to pick which sequence to
     * refresh.
     */
    private int mWidgetId = BaseConfig.WIDGET_TYPE_NONE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate: ");

        // When a drawable is missing, onCreate stops here, so no layout, text or listeners are set
        // up.
        if(CorruptedInstallActivity.isInstallCorrupted(this)) return;

        // Without the extra, the type is none, and updateNow has no case for it.
        mWidgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, BaseConfig.WIDGET_TYPE_NONE);

        // Lets the layout draw under the status bar; changeStatusBarColor then makes that bar
        // transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_fit);
        changeStatusBarColor();

        TextView txtTitle = (TextView) findViewById(R.id.title);
        TextView txtDesc = (TextView) findViewById(R.id.desc);

        txtTitle.setText(getString(R.string.slide_fit_title, AbstractApplication.getInstance().getAppName()));
        txtDesc.setText(getString(R.string.slide_fit_desc, getString(R.string.widget4)));

        Button btnSkip = (Button) findViewById(R.id.btn_skip);
        Button btnNext = (Button) findViewById(R.id.btn_next);
        // Each action appears as two buttons sharing one listener; onStart decides which of them
        // are visible.
        Button btNextInstall = (Button) findViewById(R.id.btn_nextinstall);
        Button btnDiscover = (Button) findViewById(R.id.btn_connect);
        Button btnInstall = (Button) findViewById(R.id.btn_install);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });

        View.OnClickListener installApp = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "Install Google Account");
                try {
                    // Uses the market: scheme to open the store app on the Google Fit page; with
                    // no app to handle it, the exception becomes a toast.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.fitness")));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Can not open Google Play", Toast.LENGTH_SHORT).show();
                }

            }
        };
        btNextInstall.setOnClickListener(installApp);
        btnInstall.setOnClickListener(installApp);

        View.OnClickListener connectFit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFitPermission();
            }
        };
        btnNext.setOnClickListener(connectFit);
        btnDiscover.setOnClickListener(connectFit);
    }

    /**
     * Runs again each time the screen comes back to the front, so after the user installs the
     * fitness app from here and returns, the buttons switch without restarting the activity.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Button btnDiscover = (Button) findViewById(R.id.btn_connect);
        Button btnInstall = (Button) findViewById(R.id.btn_install);
        Button btnNext = (Button) findViewById(R.id.btn_next);
        Button btNextInstall = (Button) findViewById(R.id.btn_nextinstall);

        PackageManager packageManager = getPackageManager();
        boolean isInstalled;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is the only way isInstalled becomes false.
            packageManager.getPackageInfo("com.google.android.apps.fitness", PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        btnNext.setVisibility(isInstalled ? View.VISIBLE : View.GONE);
        btNextInstall.setVisibility(isInstalled ? View.GONE : View.VISIBLE);
        btnInstall.setVisibility(isInstalled ? View.GONE : View.VISIBLE);
        // The connect button stays visible when the app is missing but is disabled, while the next
        // button is hidden.
        btnDiscover.setEnabled(isInstalled);
    }

    /**
     * Only the steps, calories and distance widgets trigger a refresh; any other id does nothing.
     */
    private void updateNow() {
        switch (mWidgetId) {
            case BaseConfig.WIDGET_TYPE_RUNNER:
                FitSequence.updateNow();
                break;
            case BaseConfig.WIDGET_TYPE_CALORIES:
                CaloriesSequence.updateNow();
                break;
            case BaseConfig.WIDGET_TYPE_DISTANCE:
                DistanceSequence.updateNow();
                break;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an activity, such as a
     * service or widget provider.
     */
    public static void askForConnection(Context context, int widgetId) {
        Intent intent = new Intent(context, FitRequestActivity.class);
        intent.putExtra(EXTRA_WIDGET_ID, widgetId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The layout drawn fullscreen shows through the transparent status bar.
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * First step of the chain; a held or unneeded permission goes straight on to the account step,
     * otherwise the answer arrives in onRequestPermissionsResult.
     */
    private void checkFitPermission() {
        if(hasFitPermissionAccess(this)) checkFitAuth();
        else ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, REQUEST_ID_ACTIVITY_RECOGNITION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_ID_ACTIVITY_RECOGNITION:
                // A grant, or an empty result array (given when the request is interrupted), takes
                // the else branch and continues to the account step.
                if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // A rationale means the user denied but can still be asked, so the helper
                    // explains why; otherwise the denial is treated as final and the screen stays
                    // as it is.
                    if (permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        PermissionHelper.displayInfoToUser(this, Arrays.asList(permissions));
                    } else {
                        Logger.d(TAG, "onRequestPermissionsResult: Really not granted, don't ask for more");
                    }
                } else {
                    checkFitAuth();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Read-only access to step deltas, distance deltas and calories; checkFitAuth uses the same
     * set both to test and to request access.
     */
    public static FitnessOptions getFitnessOptionsForRequest() {
        return FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                .build();
    }

    /**
     * Check execute activity recognition permission
     * Starting API level 29, auth permission becomes necessary
     * If API level is inferior, just return true
     */
    public static boolean hasFitPermissionAccess(Context context) {
        // Below API 29 activity recognition is not a runtime permission, so the check passes
        // without asking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * If the account already holds the fitness scopes, the flow finishes right away; otherwise the
     * sign-in consent screen reports back through onActivityResult with REQUEST_ID_FIT_AUTH.
     */
    private void checkFitAuth() {

        final FitnessOptions fitnessOptions = getFitnessOptionsForRequest();

        // Check if the user has permissions to read data.
        final GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(this, fitnessOptions);
        if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            // Request permissions by launching the Google Fit OAuth permissions flow.
            GoogleSignIn.requestPermissions(
                    this, REQUEST_ID_FIT_AUTH, account, fitnessOptions);
        } else {
            accessGoogleFit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult("+requestCode+","+resultCode+","+data+")");

        // A cancelled or failed consent does nothing, leaving the screen open so the user can tap
        // connect again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ID_FIT_AUTH:
                    accessGoogleFit();
                    break;
                default:
            }
        }
    }

    /**
     * Shared end of both paths, reached directly when access already exists or after an approved
     * consent; finish closes the screen right after the refresh is started.
     */
    private void accessGoogleFit() {
        Toast.makeText(this, "Connected to Google Fit", Toast.LENGTH_SHORT).show();
        Logger.d(TAG, "Launching an update now.");
        updateNow();
        finish();
    }
}

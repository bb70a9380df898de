/*
 * Turns the outcome of a runtime permission request into one of three results, explains in a
 * dialog the permissions that can still be asked for, and builds the text telling a widget what it
 * lacks. onRequestPermissionsResult reads permissions and grant results by shared index, and calls
 * displayInfoToUser only with denied permissions whose rationale may still be shown.
 * getMissingPermissions picks its checks by widget type: GPS and fine location for weather, Google
 * Fit access for the runner, calories and distance widgets, and the mail provider and account
 * permissions for mail. Every member is static and keeps no state.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.welcome;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.FitnessOptions;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.FitRequestActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private static final String TAG = "PermissionHelper";

    /**
     * GRANTED means every result was granted. REJECTED means the results were empty, or at least
     * one denied permission still allows a rationale. REJECTEDPERMANENTLY means every denied
     * permission has its rationale suppressed.
     */
    public enum RequestPermissionsResult {
        GRANTED,
        REJECTED,
        REJECTEDPERMANENTLY
    }

    /**
     * Expects permissions and grantResults to have the same length and be aligned by index, as an
     * activity's permission callback delivers them; an empty grantResults falls through to
     * REJECTED without a dialog.
     */
    public static RequestPermissionsResult onRequestPermissionsResult(Activity activity, String [] permissions, int[] grantResults){
        Logger.d(TAG, "onRequestPermissionsResult: grantResults = " + grantResults.length);
        if (grantResults.length > 0) {
            // Check if all permissions are granted
            boolean allPermissionsGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            if (allPermissionsGranted) {
                // Yeay!
                return RequestPermissionsResult.GRANTED;
            } else {
                // At least one permission is not granted
                // Should we show an explanation ?
                StringBuilder allPer = new StringBuilder();
                // Holds the denied permissions for which Android still allows a rationale; a
                // denial without one is treated as permanent and is only logged.
                List<String> permissionsList = new ArrayList<>();
                for (int i = 0; i < permissions.length; i++) {
                    String per = permissions[i];
                    // Every requested permission, granted or not, goes into allPer, which serves
                    // only the debug log below.
                    allPer.append("\n").append(per);
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Logger.d(TAG, "onRequestPermissionsResult: NotGranted = " + per);
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, per)) {
                            Logger.d(TAG, "onRequestPermissionsResult: ...but not permanently");
                            // Show permission required
                            permissionsList.add(per);
                        }
                        else {
                            Logger.d(TAG, "onRequestPermissionsResult: ...and permanently");
                        }
                    }
                }
                Logger.d(TAG, "onRequestPermissionsResult: allPer = " + allPer);
                // Example: location and contacts are both denied, and a rationale is allowed only
                // for contacts; that gives a one-item list, a dialog and REJECTED. With no
                // rationale for either, the list stays empty and the result is REJECTEDPERMANENTLY
                // with no dialog.
                if (permissionsList.size() == 0){
                    // permission rejected permanently
                    return RequestPermissionsResult.REJECTEDPERMANENTLY;
                } else {
                    displayInfoToUser(activity, permissionsList);
                    return RequestPermissionsResult.REJECTED;
                }
            }
        }
        return RequestPermissionsResult.REJECTED;
    }

    /**
     * Builds one paragraph per recognised permission, separated by blank lines, and shows them in
     * a dialog with one OK button; permissions outside the three cases add no text.
     */
    public static void displayInfoToUser(Activity activity, List<String> permissionsList) {
        StringBuilder permissionsDescription = new StringBuilder();
        for (int i = 0; i < permissionsList.size(); i++) {
            String permission = permissionsList.get(i);
            switch (permission) {
                case Manifest.permission.READ_CONTACTS:
                    // The separator is added only before the second and later paragraphs, so the
                    // message never starts with blank lines.
                    if (permissionsDescription.length() > 0) permissionsDescription.append("\n\n");
                    permissionsDescription.append(activity.getString(R.string.permission_required_contacts));
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    if (permissionsDescription.length() > 0) permissionsDescription.append("\n\n");
                    permissionsDescription.append(activity.getString(R.string.permission_required_location));
                    break;
                case "com.google.android.gm.permission.READ_CONTENT_PROVIDER":
                    if (permissionsDescription.length() > 0) permissionsDescription.append("\n\n");
                    permissionsDescription.append(activity.getString(R.string.permission_required_emails));
                    break;
            }
        }

        // Resolves the theme's icLauncher attribute, following references, to the drawable
        // resource id used as the dialog icon.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        theme.resolveAttribute(R.attr.icLauncher, typedValue, true);

        // User rejected the permission. We display the required permissions.
        new AlertDialog.Builder(activity)
                .setTitle("Permissions description")
                .setMessage(permissionsDescription.toString())
                .setPositiveButton(activity.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK only closes the dialog; nothing asks for the permissions again.
                        dialog.dismiss();
                    }
                })
                .setIcon(typedValue.resourceId)
                .show();
    }

    /**
     * Returns an empty string when nothing is missing or the widget type matches no case,
     * otherwise the joined messages. Example: weather with GPS off and location denied gives
     * nogps, a newline, location, then the singular base suffix because one permission was
     * counted. Mail with both permissions denied gives emails, count, contacts, then the plural
     * suffix.
     */
    public static String getMissingPermissions(Context mContext, int widgetType) {
        boolean isMissingPermission = false;

        Resources resources = mContext.getResources();
        String missingPermissionsList = "";
        int countPerm = 0;
        switch (widgetType){
            // Location widget
            case BaseConfig.WIDGET_TYPE_WEATHER:
                // GPS being off is reported but not counted in countPerm, so on its own it gets no
                // base suffix.
                if (!isGPSEnabled(mContext)) {
                    isMissingPermission = true;
                    missingPermissionsList += resources.getString(R.string.permission_required_spin_nogps);
                }
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    isMissingPermission = true;
                    if (!missingPermissionsList.isEmpty()) missingPermissionsList += "\n";
                    missingPermissionsList += resources.getString(R.string.permission_required_spin_location);
                    countPerm++;
                }
                break;
            // Google Fit widgets
            case BaseConfig.WIDGET_TYPE_RUNNER:
            case BaseConfig.WIDGET_TYPE_CALORIES:
            case BaseConfig.WIDGET_TYPE_DISTANCE:
                // Fit widgets return at once and skip the suffix logic. They get the single
                // step-required text unless both the app-level Fit check and the account's grant
                // for these options pass.
                FitnessOptions fitnessOptions = FitRequestActivity.getFitnessOptionsForRequest();
                GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(mContext, fitnessOptions);
                if (!FitRequestActivity.hasFitPermissionAccess(mContext)
                        || !GoogleSignIn.hasPermissions(account, fitnessOptions)) {
                    return mContext.getResources().getString(R.string.permission_step_required_spin_base);
                }
                return "";
            // Emails widget
            case BaseConfig.WIDGET_TYPE_GMAIL:
                if (ContextCompat.checkSelfPermission(mContext, "com.google.android.gm.permission.READ_CONTENT_PROVIDER") != PackageManager.PERMISSION_GRANTED) {
                    isMissingPermission = true;
                    missingPermissionsList += resources.getString(R.string.permission_required_spin_emails);
                    countPerm++;
                }
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    isMissingPermission = true;
                    // The count text goes between the two mail messages only when the mail
                    // provider permission was already missing.
                    if(countPerm>0) {
                        missingPermissionsList += resources.getString(R.string.permission_required_spin_count);
                    }
                    missingPermissionsList += resources.getString(R.string.permission_required_spin_contacts);
                    countPerm++;
                }
                break;
        }
        // The suffix depends only on counted permissions: one takes the singular text, two the
        // plural text, zero none.
        if (countPerm == 1) {
            missingPermissionsList += resources.getString(R.string.permission_required_spin_base);
        } else if (countPerm > 1) {
            missingPermissionsList += resources.getString(R.string.permission_required_spin_base_mult);
        }
        if (isMissingPermission) return missingPermissionsList;
        else return "";
    }

    /**
     * Checks the GPS provider only, so a device with network location on but GPS off reports
     * false.
     */
    public static boolean isGPSEnabled(Context mContext) {
        LocationManager locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}

/*
 * Covers the phone screens that get a widget what it needs: the permission screen for widget 4,
 * the mail widget, and widget 0, which asks for fine location, the Fit screen for widget 2, and
 * the static checks that list missing permissions per widget id. Each screen is started with its
 * widget id as the widget_id extra. Finished work shows up as a message sent to the connected
 * watch node, which the tests wait for with Await.until.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.ByteBuffer;
import java.time.Duration;

import fr.beldelin.wear.watch.frameworkmobile.Await;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class PermissionAndFitScreensTest {

    /**
     * The three permissions widget 4 asks for, granted together in the mail test.
     */
    private static final String[] MAIL = {"com.google.android.gm.permission.READ_CONTENT_PROVIDER",
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS};

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts with a reset data layer holding one node named watch, reset Fitness
        // data and Google sign-in permissions not granted.
        Wearable.reset();
        Wearable.connectNode("watch", "Watch");
        Fitness.reset();
        GoogleSignIn.setPermissionsGranted(false);
    }

    private <T extends Activity> T start(Class<T> screen, int widgetId) {
        // The widget_id extra chooses which widget's needs the screen handles.
        return Robolectric.buildActivity(screen, new Intent(mApp, screen).putExtra("widget_id", widgetId)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mailScreenAsksThePermissionsThenUpdatesAndFinishes() {
        PermissionRequestActivity activity = start(PermissionRequestActivity.class, 4);
        assertEquals("The UNREAD EMAILS widget needs some permissions to work.", text(activity, R.id.desc));

        activity.findViewById(R.id.btn_next).performClick();
        // Clicking next asks for all three mail permissions in one request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);

        shadowOf(mApp).grantPermissions(MAIL);
        // Grants first, then the callback with three 0 results, PERMISSION_GRANTED, under the
        // request code the activity used.
        activity.onRequestPermissionsResult(request.requestCode, MAIL, new int[] {0, 0, 0});
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_pending).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_skip).getVisibility());
        // Polls for up to 10 seconds until the app has sent the mail count.
        Await.until("the mail count", () -> !Wearable.getSentMessages("watch").isEmpty());
        assertEquals("/watch_face_config/themadmax/phonegmail", Wearable.getSentMessages("watch").get(0).getPath());

        // Advancing the main looper clock 4 seconds runs delayed posts, after which the next
        // button shows as Finish.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Button finish = activity.findViewById(R.id.btn_next);
        assertEquals(View.VISIBLE, finish.getVisibility());
        assertEquals("Finish", finish.getText().toString());
        finish.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permanentRefusalShowsTheSettingsPath() {
        PermissionRequestActivity activity = start(PermissionRequestActivity.class, 0);
        activity.findViewById(R.id.btn_next).performClick();
        // A denial with no grant leads the screen to its permanent-refusal text.
        activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});

        assertEquals(activity.getString(R.string.slide_perm_permanent_desc), text(activity, R.id.desc));
        // The connect button then opens the app details settings and finishes the screen.
        activity.findViewById(R.id.btn_connect).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fitScreenOffersInstallWithoutTheFitApp() {
        // With no Fit package installed the screen offers install: next hidden and connect
        // disabled.
        FitRequestActivity activity = start(FitRequestActivity.class, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_nextinstall).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_next).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_connect).isEnabled());

        activity.findViewById(R.id.btn_install).performClick();
        assertEquals("market://details?id=com.google.android.apps.fitness",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void fitScreenConnectsThroughPermissionAndSignInThenUpdatesTheSteps() {
        PackageInfo fit = new PackageInfo();
        fit.packageName = "com.google.android.apps.fitness";
        // Installing a package under the Fit name switches the screen to its next button.
        shadowOf(mApp.getPackageManager()).installPackage(fit);
        // 4321 steps recorded now, the value expected at the watch.
        Fitness.record(DataType.TYPE_STEP_COUNT_DELTA, 4321, System.currentTimeMillis());
        FitRequestActivity activity = start(FitRequestActivity.class, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_next).getVisibility());

        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(mApp).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.ACTIVITY_RECOGNITION}, new int[] {0});

        // After the activity recognition grant the screen starts the sign-in consent for result.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_CONSENT, consent.intent.getAction());
        // Sign-in permissions are set before the consent result is delivered.
        GoogleSignIn.setPermissionsGranted(true);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);

        assertTrue(activity.isFinishing());
        Await.until("the steps", () -> !Wearable.getSentMessages("watch").isEmpty());
        // ByteBuffer reads the first four bytes of the payload big-endian, giving the 4321 steps.
        assertEquals(4321, ByteBuffer.wrap(Wearable.getSentMessages("watch").get(0).getData()).getInt());
    }

    @Test
    public void permissionsListedPerWidget() {
        // Widget 0 misses one permission, widget 4 three and widget 2 none.
        assertEquals(1, PermissionRequestActivity.checkPermissionForWidget(mApp, 0).size());
        assertEquals(3, PermissionRequestActivity.checkPermissionForWidget(mApp, 4).size());
        assertTrue(PermissionRequestActivity.checkPermissionForWidget(mApp, 2).isEmpty());
        // Granting GET_ACCOUNTS leaves widget 4 two missing.
        shadowOf(mApp).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        assertEquals(2, PermissionRequestActivity.checkPermissionForWidget(mApp, 4).size());

        shadowOf(mApp).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        // With GET_ACCOUNTS denied again and only the Gmail permission then granted, the message
        // drops Gmail but still names Contacts, as READ_CONTACTS and GET_ACCOUNTS are both still
        // missing.
        assertEquals("Gmail and Contacts permissions are missing", PermissionHelper.getMissingPermissions(mApp, 4));
        shadowOf(mApp).grantPermissions(MAIL[0]);
        assertEquals("Contacts permission is missing", PermissionHelper.getMissingPermissions(mApp, 4));
        // Widget 9 reports Fit as not connected while setUp leaves sign-in permissions ungranted.
        assertEquals("Google Fit is not connected", PermissionHelper.getMissingPermissions(mApp, 9));
        assertEquals("", PermissionHelper.getMissingPermissions(mApp, 7));

        // True for widget 2, which misses nothing; false for widget 0, which also starts
        // PermissionRequestActivity from the application.
        assertTrue(PermissionRequestActivity.checkAndAskIfNeeded(mApp, 2));
        assertFalse(PermissionRequestActivity.checkAndAskIfNeeded(mApp, 0));
        assertEquals(PermissionRequestActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Drives the welcome slides with the next button from the first slide to the last, checking that
 * the weather slide holds the pager until fine location is granted, and that the final click opens
 * the phone config screen, finishes the welcome activity and records that the first launch is
 * over.
 */
package fr.beldelin.wear.watch.dmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeSession;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void slidesAskTheLocationOnTheWeatherSlideThenStartOpensTheConfigScreen() {
        Application app = RuntimeEnvironment.getApplication();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        Button next = activity.findViewById(R.id.btn_next);
        assertEquals("Welcome to D-Max", ((TextView) pager.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Three clicks move the pager from slide 0 to slide 3, the weather slide.
        for (int i = 0; i < 3; i++) {
            next.performClick();
        }
        assertEquals(3, pager.getCurrentItem());
        // A fourth click does not advance; the activity asks for fine location instead.
        next.performClick();
        assertEquals("the weather slide waits for the permission", 3, pager.getCurrentItem());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is made before the callback so a later permission check by the activity sees
        // it; the result 0 is PackageManager.PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});

        // With the permission in place two clicks go from 3 to 5, the slide where the button label
        // reads Start.
        next.performClick();
        next.performClick();
        assertEquals(5, pager.getCurrentItem());
        assertEquals("Start", next.getText().toString());
        next.performClick();
        assertEquals(WatchFaceCompanionConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(new WelcomeSession(app).isFirstTimeLaunch());
    }
}

/*
 * Builds the corrupted-install warning screen in the test app, which counts as an intact install,
 * and checks that opening the screen logs the analytics event corrupted=open.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.firebase.analytics.FirebaseAnalytics;

@RunWith(RobolectricTestRunner.class)
public class CorruptedInstallActivityTest {

    @Test
    public void intactInstallIsNotCorruptedAndTheWarningScreenLogsItsOpening() {
        CorruptedInstallActivity activity = Robolectric.buildActivity(CorruptedInstallActivity.class).setup().get();

        // isInstallCorrupted is static and takes the activity as its context.
        assertFalse(CorruptedInstallActivity.isInstallCorrupted(activity));
        assertTrue(FirebaseAnalytics.getLoggedEvents().contains("corrupted=open"));
    }
}

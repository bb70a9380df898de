/*
 * Checks the watch settings screens against a config kept as a DataMap data item at one path. The
 * display screen reads and writes its switches there and the phone config screen then shows the
 * change; the widget screen writes spinner choices and, with the iPhone flag, turns a slot into a
 * complication and opens the chooser; the companion check reports what it finds on the phone.
 * Helpers seed the item, read it back and find a control by its row title, and every screen is
 * started with the main looper idled.
 */
package fr.beldelin.wear.watch.dmax.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import fr.beldelin.wear.watch.dmax.R;
import fr.beldelin.wear.watch.dmax.WatchFaceCompanionConfigActivity;
import fr.beldelin.wear.watch.dmax.WatchFaceService;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.InAppPremiumManager;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeSession;
import fr.beldelin.wear.watch.frameworkwear.activity.CompanionCheckActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.ComplicationRequestActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;

/**
 * The watch's settings screens, on the same data layer stand-in as the phone's config screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {

    /**
     * Data item path shared by the write in putConfig and the read in config.
     */
    private static final String PATH = "/watch_face_config/themadmax";
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts by resetting the data layer, which the tests then fill through
        // putConfig and connectNode.
        Wearable.reset();
    }

    @After
    public void tearDown() {
        // mIsIphone is static, so a value set by one test would otherwise carry into the tests run
        // after it.
        AbstractMainSettingsActivity.mIsIphone = false;
    }

    private void premium() {
        // commit writes synchronously, so the premium flag is stored before the screen under test
        // is started.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean(InAppPremiumManager.PREMIUM_PREF, true).commit();
    }

    private void putConfig(String key, int value) {
        DataMap config = new DataMap();
        config.putInt(key, value);
        // TWELVE_MODE is written with every seeded config so a test can check that changing
        // another key leaves it at 1.
        config.putInt("TWELVE_MODE", 1);
        Wearable.getDataClient(mApp).putDataItem(PutDataRequest.create(PATH).setData(config.toByteArray()));
    }

    private DataMap config() {
        // The host "*" in the wear URI matches the item on any node; the task result is taken
        // directly, without waiting.
        return DataMap.fromByteArray(Wearable.getDataClient(mApp).getDataItem(Uri.parse("wear://*" + PATH)).getResult().getData());
    }

    private static <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Idling the main looper runs what setup posted to the main thread before the test looks
        // at the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ViewGroup content(Activity activity) {
        // The first child of android.R.id.content is the root view the activity set as its
        // content.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ViewGroup rows(Activity activity) {
        // The settings screens keep their rows in the first child of that root.
        return (ViewGroup) content(activity).getChildAt(0);
    }

    /** The last view of the row whose first view says the text. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T control(ViewGroup rows, String title) {
        // A group row is matched by its first child and yields its last, so a row of title and
        // Switch gives the Switch; a single TextView row is matched and returned itself.
        // contentEquals compares the text's characters, so styled text still matches, and a wrong
        // T only fails with a ClassCastException at the caller's assignment.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            View first = row instanceof ViewGroup ? ((ViewGroup) row).getChildAt(0) : row;
            if (first instanceof TextView && title.contentEquals(((TextView) first).getText())) {
                return (T) (row instanceof ViewGroup ? ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1) : row);
            }
        }
        // A missing title fails the test and names the row.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void displayScreenShowsTheConfigAndItsChangeReachesThePhone() {
        // NEEDLES 1 seeds the needles switch as checked.
        putConfig("NEEDLES", 1);
        SettingsDisplayActivity screen = start(SettingsDisplayActivity.class);
        ViewGroup rows = rows(screen);
        assertEquals(10, rows.getChildCount());
        // Without premium() the premium background row is shown but disabled.
        assertFalse("premium row locked", control(rows, screen.getString(R.string.backgroundIdx)).isEnabled());
        ViewGroup dialColors = (ViewGroup) ((ViewGroup) control(rows, screen.getString(R.string.bgColor))).getChildAt(0);
        assertTrue("the default dial colour", dialColors.getChildAt(0).isSelected());

        Switch needles = control(rows, screen.getString(R.string.needles));
        assertTrue(needles.isEnabled() && needles.isChecked());
        // After idling, unchecking writes NEEDLES 0 into the item; the -1 default would reveal a
        // missing key.
        needles.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, config().getInt("NEEDLES", -1));
        assertEquals("other keys kept", 1, config().getInt("TWELVE_MODE"));

        // The welcome slides are marked as seen and a watch node advertising the wear capability
        // is connected before the phone screen opens.
        new WelcomeSession(mApp).setFirstTimeLaunch(false);
        Wearable.connectNode("watch", "Watch", mApp.getString(R.string.capabilityWear));
        WatchFaceCompanionConfigActivity phone = start(WatchFaceCompanionConfigActivity.class);
        ViewGroup cards = phone.findViewById(R.id.cards);
        // The second child of the first card holds the visual rows, where the phone shows the
        // change made on the watch.
        ViewGroup visual = (ViewGroup) ((ViewGroup) cards.getChildAt(0)).getChildAt(1);
        assertFalse(((Switch) control(visual, phone.getString(R.string.needles))).isChecked());
    }

    @Test
    public void widgetScreenKeepsWidgetTypesAndOpensTheCompanionCheck() {
        premium();
        // Only WIDGET_LEFT is seeded, yet the center spinner still shows the weather index.
        putConfig("WIDGET_LEFT", BaseConfig.WIDGET_TYPE_NONE);
        SettingsWidgetActivity screen = start(SettingsWidgetActivity.class);
        ViewGroup rows = rows(screen);
        assertEquals(10, rows.getChildCount());
        Spinner center = control(rows, screen.getString(R.string.widgetCenter));
        assertEquals(BaseConfig.getWidgetIndex(BaseConfig.WIDGET_TYPE_WEATHER), center.getSelectedItemPosition());

        Spinner left = control(rows, screen.getString(R.string.widgetLeft));
        // Choosing the Gmail index writes its widget type, not the index, under WIDGET_LEFT.
        left.setSelection(BaseConfig.getWidgetIndex(BaseConfig.WIDGET_TYPE_GMAIL));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseConfig.WIDGET_TYPE_GMAIL, config().getInt("WIDGET_LEFT"));

        // Without the iPhone flag, clicking row 1 opens the companion check.
        rows.getChildAt(1).performClick();
        assertEquals(CompanionCheckActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onAnIphoneASlotOpensTheComplicationChooser() {
        premium();
        AbstractMainSettingsActivity.mIsIphone = true;
        putConfig("WIDGET_CENTER", BaseConfig.WIDGET_TYPE_WEATHER);
        SettingsWidgetActivity screen = start(SettingsWidgetActivity.class);
        ViewGroup rows = rows(screen);
        // With the iPhone flag the same screen has 7 rows instead of 10.
        assertEquals(7, rows.getChildCount());

        // Clicking row 1 replaces the seeded weather type of WIDGET_CENTER with the complication
        // type and keeps TWELVE_MODE.
        rows.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseConfig.WIDGET_TYPE_COMPLICATION, config().getInt("WIDGET_CENTER"));
        assertEquals(1, config().getInt("TWELVE_MODE"));
        // The chooser is started for result with request code 1, matching complication id 1, for
        // the WatchFaceService component and the types slot 1 supports.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        Intent intent = chooser.intent;
        assertEquals(new ComponentName(mApp, WatchFaceService.class), intent.getParcelableExtra(ComplicationHelperActivity.EXTRA_WATCH_FACE_COMPONENT_NAME));
        assertEquals(1, intent.getIntExtra(ComplicationHelperActivity.EXTRA_COMPLICATION_ID, -1));
        assertArrayEquals(ComplicationRequestActivity.getComplicationSupportedTypes(1), intent.getIntArrayExtra(ComplicationHelperActivity.EXTRA_SUPPORTED_TYPES));
    }

    @Test
    public void companionCheckSendsTheStorePageToAPhoneLackingTheApp() {
        // With no node connected the status line says so.
        TextView status = (TextView) content(start(CompanionCheckActivity.class)).getChildAt(0);
        assertEquals("No phone is connected to this watch.", status.getText().toString());

        // A phone node with no capability reads as a phone without the app.
        Wearable.connectNode("phone", "Phone");
        ViewGroup content = content(start(CompanionCheckActivity.class));
        status = (TextView) content.getChildAt(0);
        assertEquals("D-Max is not installed on your phone yet.", status.getText().toString());
        // The second view of the content sends a store intent to the phone node and the status
        // changes to say it is open.
        content.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=fr.beldelin.wear.watch.dmax", Wearable.getRemoteIntents("phone").get(0).getDataString());
        assertEquals("The store page is open on your phone.", status.getText().toString());

        // A phone node advertising the mobile capability reads as a phone with the app installed.
        Wearable.connectNode("phone", "Phone", mApp.getString(R.string.capabilityMobile));
        status = (TextView) content(start(CompanionCheckActivity.class)).getChildAt(0);
        assertEquals("D-Max is installed on your phone.", status.getText().toString());
    }
}

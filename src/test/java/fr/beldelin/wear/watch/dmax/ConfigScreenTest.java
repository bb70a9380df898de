/*
 * Robolectric tests of the phone companion config screen, driven through its views and through
 * static calls on Wearable and BillingClient such as reset, connectNode and addProduct. Before
 * each test those are reset and the welcome slides are marked as seen. A test then builds the
 * activity and idles the main looper before reading the views. Rows are found by their title
 * string, and a row's control is taken as its last child; premium is forced through a shared
 * preference. The tests cover launch routing, how a row change reaches stored data, the watch and
 * the preview, premium locking, billing, ads, the no-watch dialog and the install check.
 */
package fr.beldelin.wear.watch.dmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.InAppPremiumManager;
import fr.beldelin.wear.watch.frameworkmobile.AbstractWatchFaceView;
import fr.beldelin.wear.watch.frameworkmobile.Await;
import fr.beldelin.wear.watch.frameworkmobile.activity.CorruptedInstallActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.PermissionRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.config.AbstractWatchFaceCompanionConfigActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.config.NoWatchFragment;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeSession;
import fr.beldelin.wear.watch.frameworkmobile.preview.WatchFacePreviewView;
import fr.beldelin.wear.watch.frameworkmobile.service.DataForegroundService;
import fr.beldelin.wear.watch.frameworkmobile.service.WatchFaceDataService;
import fr.beldelin.wear.watch.frameworkmobile.utils.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigScreenTest {

    /**
     * The capability a node must advertise to count as a watch with the app; a node connected
     * without it, as in the install check, counts as lacking the app.
     */
    private static final String CAPABILITY = "dmax_wear_app";
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The app's own preferences, which hold the premium flag and the current config text read by
     * the tests.
     */
    private final SharedPreferences mPrefs = MobileApplication.getInstance().getPrefs();

    @Before
    public void setUp() {
        // Both are reset before each test, because tests add nodes, products and owned purchases
        // through these same static calls.
        Wearable.reset();
        BillingClient.reset();
        // Without this, the launcher sends the activity to the welcome slides, as
        // launcherSendsAFirstLaunchToTheWelcomeSlides shows.
        new WelcomeSession(mApp).setFirstTimeLaunch(false);
    }

    private WatchFaceCompanionConfigActivity start() {
        WatchFaceCompanionConfigActivity activity = Robolectric.buildActivity(WatchFaceCompanionConfigActivity.class).setup().get();
        // Idles the main looper so that work posted during setup has run before a test reads the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The control of the row titled with a string, null when the screen has no such row. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T control(Activity activity, int titleRes) {
        // Searches depth-first under the cards container for a TextView whose text equals the
        // title.
        TextView title = find(activity.findViewById(R.id.cards), activity.getString(titleRes));
        if (title == null) {
            return null;
        }
        ViewGroup row = (ViewGroup) title.getParent();
        // Takes the row's last child as the control; for a row without a control, that is the
        // title itself.
        return (T) row.getChildAt(row.getChildCount() - 1);
    }

    private static TextView find(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text still matches; the first
        // match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int previewPixel(Activity activity) throws Exception {
        // The preview view keeps its face in the private field mPreview, which is read here by
        // reflection; renaming that field breaks this helper.
        Field face = WatchFacePreviewView.class.getDeclaredField("mPreview");
        face.setAccessible(true);
        AbstractWatchFaceView preview = (AbstractWatchFaceView) face.get(activity.findViewById(R.id.preview));
        // Draws off-screen at a fixed 300×300, so the sampled point lands on the same spot on
        // every call.
        preview.onSurfaceChanged(300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        preview.drawStuff(new Canvas(bitmap));
        // between the title and the widgets, where only the dial shows once the hands are off
        return bitmap.getPixel(150, 70);
    }

    private void premium() {
        // commit rather than apply, so the flag is written synchronously before the screen reads
        // it.
        mPrefs.edit().putBoolean(InAppPremiumManager.PREMIUM_PREF, true).commit();
    }

    /** A copy of the app whose own drawables are missing. */
    @Implements(Resources.class)
    public static class ShadowCorruptedResources {
        /**
         * Every drawable lookup through this overload throws, and the launch treats that as a
         * broken install.
         */
        @Implementation
        protected Drawable getDrawable(int id) {
            throw new Resources.NotFoundException("missing");
        }
    }

    @Test
    @Config(shadows = ShadowCorruptedResources.class)
    public void launcherSendsACorruptedInstallToItsWarning() {
        // Only create() runs, because the redirect already happens in onCreate.
        WatchFaceCompanionConfigActivity activity = Robolectric.buildActivity(WatchFaceCompanionConfigActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(CorruptedInstallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherSendsAFirstLaunchToTheWelcomeSlides() {
        new WelcomeSession(mApp).setFirstTimeLaunch(true);
        WatchFaceCompanionConfigActivity activity = Robolectric.buildActivity(WatchFaceCompanionConfigActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowChangeReachesCurrentDataTheWatchAndThePreview() throws Exception {
        // A node with the capability makes the watch-only rows appear and gives the config a watch
        // to reach.
        Wearable.connectNode("watch", "Watch", CAPABILITY);
        premium();
        WatchFaceCompanionConfigActivity activity = start();
        ((Switch) control(activity, R.string.needles)).setChecked(false);
        int before = previewPixel(activity);

        ((Switch) control(activity, R.string.twelveMode)).setChecked(true);
        ViewGroup dial = control(activity, R.string.bgColor);
        ((ViewGroup) dial.getChildAt(0)).getChildAt(1).performClick();

        String current = mPrefs.getString(AbstractWatchFaceCompanionConfigActivity.CURRENT_DATA_KEY, "");
        // The change must appear in three places: the current-data text in preferences, the data
        // item below, and the preview.
        assertTrue(current, current.contains("TWELVE_MODE=1;") && current.contains("BG_COLOR=" + 0xFFE53935 + ";"));
        DataItem item = Wearable.getDataClient(mApp).getDataItem(Uri.parse("wear://*/watch_face_config/themadmax")).getResult();
        assertEquals(1, DataMap.fromByteArray(item.getData()).getInt("TWELVE_MODE"));
        int after = previewPixel(activity);
        // After the colour is picked, the dial pixel must change and have more red than blue.
        assertTrue(before != after && Color.red(after) > Color.blue(after));
    }

    @Test
    public void watchOnlyRowsShowWithAWatchWithTheApp() {
        WatchFaceCompanionConfigActivity phoneOnly = start();
        // With no node that has the capability, the watch-only rows are absent, while phone rows
        // such as hideBattW stay.
        assertNull(control(phoneOnly, R.string.widgetLeft));
        assertNull(control(phoneOnly, R.string.ambientFull));
        assertNotNull(control(phoneOnly, R.string.hideBattW));

        Wearable.connectNode("watch", "Watch", CAPABILITY);
        WatchFaceCompanionConfigActivity withWatch = start();
        assertNotNull(control(withWatch, R.string.widgetLeft));
        assertNotNull(control(withWatch, R.string.ambientFull));
        assertNotNull(control(withWatch, R.string.lefty));
    }

    @Test
    public void presetSetsAllItsKeys() {
        premium();
        WatchFaceCompanionConfigActivity activity = start();
        // The presets row is found by its title text because it has no control.
        find(activity.findViewById(R.id.cards), activity.getString(R.string.presets)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView presets = (ListView) activity.getSupportFragmentManager().findFragmentByTag("presets").getView();
        // Six presets are listed, and the third one, index 2, is chosen.
        assertEquals(6, presets.getCount());
        shadowOf(presets).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();

        String current = mPrefs.getString(AbstractWatchFaceCompanionConfigActivity.CURRENT_DATA_KEY, "");
        // The preset's keys reach the current-data text, and the rows are refreshed to show its
        // values.
        assertTrue(current, current.contains("BACKGROUND_IDX=7;") && current.contains("ELEMENTS_COLOR=-19712;") && current.contains("DRIVER_NAME=D-MAX;"));
        assertTrue("the rows show the preset", ((Switch) control(activity, R.string.twelveMode)).isChecked());
    }

    @Test
    public void premiumRowsStayLockedUntilTheWatchSaysPremium() {
        // No premium preference is set, so the premium rows start disabled.
        WatchFaceCompanionConfigActivity activity = start();
        View backgrounds = control(activity, R.string.backgroundIdx);
        assertFalse(backgrounds.isEnabled());
        assertTrue("a free row", ((View) control(activity, R.string.needles)).isEnabled());
        View presets = find(activity.findViewById(R.id.cards), activity.getString(R.string.presets));
        assertFalse(presets.isEnabled());

        // The watch's premium message, delivered to the data service, unlocks the rows already on
        // screen without rebuilding the activity.
        Robolectric.buildService(WatchFaceDataService.class).create().get().onMessageReceived(
                Wearable.newMessageEvent("watch", "/watch_face_config/themadmax/watchfacepremium", new byte[0]));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backgrounds.isEnabled());
        assertTrue(presets.isEnabled());
    }

    @Test
    public void buyDialogShowsTheStoreProductsAndAPurchaseLeavesTheUserUnpaid() throws Exception {
        // Only two products get prices; the third one shown has none and displays an ellipsis.
        BillingClient.addProduct(BaseConfig.SKU_BEER, "1,99 €");
        BillingClient.addProduct(BaseConfig.SKU_CANDY, "0,99 €");
        // An owned purchase that fails the signature check must not grant premium.
        BillingClient.markOwned(new Purchase("{\"productId\":\"sku_wine\",\"purchaseState\":0}", "Zm9yZ2Vk"));
        WatchFaceCompanionConfigActivity activity = start();
        assertFalse("a purchase that fails the signature check", ((View) control(activity, R.string.backgroundIdx)).isEnabled());

        find(activity.findViewById(R.id.cards), activity.getString(R.string.goPremium)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("premiumDialog");
        View content = dialog.getView();
        assertEquals("Go premium", ((TextView) content.findViewById(R.id.premium_title)).getText().toString());
        assertEquals("A beer (1,99 €)", ((TextView) content.findViewById(R.id.premium_txt_beer)).getText().toString());
        assertEquals("Some cheese (…)", ((TextView) content.findViewById(R.id.premium_txt_cheese)).getText().toString());

        // The buy button alone does not grant premium: the rows stay locked and the preference
        // stays false.
        content.findViewById(R.id.premium_btn_beer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((View) control(activity, R.string.backgroundIdx)).isEnabled());
        assertFalse(mPrefs.getBoolean(InAppPremiumManager.PREMIUM_PREF, false));
    }

    @Test
    public void adShowsToAUserWhoIsNotPremium() {
        WatchFaceCompanionConfigActivity free = start();
        ViewGroup ads = free.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The banner in the container uses the application's ad unit id.
        assertEquals(MobileApplication.getInstance().getAdUnitId(), ((AdView) ads.getChildAt(0)).getAdUnitId());

        // Setting the preference while the screen is open hides the ad once the looper idles, and
        // a fresh screen starts with the ad hidden.
        premium();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(View.GONE, ((View) start().findViewById(R.id.ad_container)).getVisibility());
    }

    @Test
    public void noWatchDialogOpensUntilItsBoxIsChecked() {
        WatchFaceCompanionConfigActivity activity = start();
        // With no node connected, the no-watch dialog opens on start.
        DialogFragment noWatch = (DialogFragment) activity.getFragmentManager().findFragmentByTag("noWatch");
        assertNotNull(noWatch);
        View content = noWatch.getView();
        // The no-watch button reveals the widget question.
        content.findViewById(R.id.buttonNoWatch).performClick();
        assertEquals(View.VISIBLE, content.findViewById(R.id.widgetquestion).getVisibility());
        ((CheckBox) content.findViewById(R.id.checkboxWidget)).setChecked(true);
        // Checking the box writes the do-not-show flag to the dialog's own preference file
        // straight away.
        assertTrue(mApp.getSharedPreferences(NoWatchFragment.PREF_NAME, 0).getBoolean(NoWatchFragment.DO_NOT_DISPLAY_AGAIN_KEY, false));

        // So a new screen skips the dialog.
        assertNull(start().getFragmentManager().findFragmentByTag("noWatch"));
    }

    @Test
    public void installCheckSendsTheStorePageToTheWatchLackingTheApp() {
        Wearable.connectNode("watch-a", "Pixel Watch", CAPABILITY);
        // This node is connected without the capability, so it counts as lacking the app.
        Wearable.connectNode("watch-b", "Old Watch");
        WatchFaceCompanionConfigActivity activity = start();
        // At least one watch has the app, so the no-watch dialog stays closed; instead the install
        // check names the watches that have it.
        assertNull(activity.getFragmentManager().findFragmentByTag("noWatch"));

        AlertDialog check = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("D-Max is only installed on: Pixel Watch.", shadowOf(check).getMessage().toString());
        // Confirming sends the store page only to the node that lacks the app.
        check.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=fr.beldelin.wear.watch.dmax", Wearable.getRemoteIntents("watch-b").get(0).getDataString());
        assertTrue(Wearable.getRemoteIntents("watch-a").isEmpty());
    }

    @Test
    public void syncPremiumNowTellsTheWatch() {
        Wearable.connectNode("watch", "Watch", CAPABILITY);
        premium();
        WatchFaceCompanionConfigActivity activity = start();
        find(activity.findViewById(R.id.cards), activity.getString(R.string.syncPremiumNow)).performClick();
        // Waits until a message is recorded for the node, then checks its path.
        Await.until("the premium message", () -> !Wearable.getSentMessages("watch").isEmpty());
        assertEquals("/watch_face_config/themadmax/watchfacepremium", Wearable.getSentMessages("watch").get(0).getPath());
    }

    @Test
    public void updateWeatherNowAsksTheLocationThenUpdates() {
        Wearable.connectNode("watch", "Watch", CAPABILITY);
        WatchFaceCompanionConfigActivity activity = start();
        View update = find(activity.findViewById(R.id.cards), activity.getString(R.string.updateWeatherNow));
        // Without location permission, the first tap opens the permission request screen instead
        // of updating.
        update.performClick();
        assertEquals(PermissionRequestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Once the permission is granted, the same tap sends the phone weather to the watch.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        update.performClick();
        Await.until("the weather sent", () -> !Wearable.getSentMessages("watch").isEmpty());
        assertEquals("/watch_face_config/themadmax/phoneweather", Wearable.getSentMessages("watch").get(0).getPath());
    }

    @Test
    public void rowRules() {
        Wearable.connectNode("watch", "Watch", CAPABILITY);
        premium();
        WatchFaceCompanionConfigActivity activity = start();

        // Collapsible card titles carry a ▸ prefix, and the card's rows are the title's next
        // sibling.
        TextView refresh = find(activity.findViewById(R.id.cards), "▸ " + activity.getString(R.string.titleRefresh));
        View refreshRows = ((ViewGroup) refresh.getParent()).getChildAt(1);
        assertEquals("a collapsible card starts closed", View.GONE, refreshRows.getVisibility());
        refresh.performClick();
        assertEquals(View.VISIBLE, refreshRows.getVisibility());

        ((Switch) control(activity, R.string.notifications)).setChecked(false);
        // The switch turns NotificationHelper's state off directly.
        assertFalse(new NotificationHelper().isActivated());
        ((Switch) control(activity, R.string.backgroundService)).setChecked(true);
        // Turning the background service on starts the foreground data service with its start
        // action.
        assertEquals(DataForegroundService.ACTION_FOREGROUND_START, shadowOf(mApp).getNextStartedService().getAction());

        Spinner timezone = control(activity, R.string.timezone);
        // Position 0 is the none entry, so the timezones array is shifted by one: array index 0
        // sits at position 1.
        assertEquals(activity.getString(R.string.timezoneNone), timezone.getItemAtPosition(0));
        assertEquals(activity.getResources().getStringArray(R.array.timezones)[0], timezone.getItemAtPosition(1));

        Spinner left = control(activity, R.string.widgetLeft);
        // Widget spinners show positions mapped from widget types through getWidgetIndex, while
        // the stored value stays the type.
        assertEquals(BaseConfig.getWidgetIndex(BaseConfig.WIDGET_TYPE_NONE), left.getSelectedItemPosition());
        left.setSelection(BaseConfig.getWidgetIndex(BaseConfig.WIDGET_TYPE_GMAIL));
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen position is stored as widget type 4 under WIDGET_LEFT, and because that
        // widget needs permissions, the permission screen opens.
        assertTrue(mPrefs.getString(AbstractWatchFaceCompanionConfigActivity.CURRENT_DATA_KEY, "").contains("WIDGET_LEFT=4;"));
        assertEquals(PermissionRequestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ViewGroup widgetRow = (ViewGroup) left.getParent();
        // The warning text is the view just after the widget's row in the same parent.
        TextView missing = (TextView) ((ViewGroup) widgetRow.getParent()).getChildAt(((ViewGroup) widgetRow.getParent()).indexOfChild(widgetRow) + 1);
        assertEquals("Gmail and Contacts permissions are missing", missing.getText().toString());
    }
}

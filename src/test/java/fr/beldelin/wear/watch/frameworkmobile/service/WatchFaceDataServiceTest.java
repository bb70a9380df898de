package fr.beldelin.wear.watch.frameworkmobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import androidx.preference.PreferenceManager;

import com.google.android.gm.GmailContentProvider;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import fr.beldelin.wear.watch.framework.InAppPremiumManager;
import fr.beldelin.wear.watch.frameworkmobile.Await;
import fr.beldelin.wear.watch.frameworkmobile.activity.FitRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.PermissionRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;
import openweathermap.OpenWeatherMapServer;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceDataServiceTest {

    private static final String WATCH = "watch-1";
    private static final String PATH = "/watch_face_config/themadmax";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
    private WatchFaceDataService mService;
    private OpenWeatherMapServer mWeatherServer;

    @Before
    public void setUp() {
        Wearable.reset();
        Wearable.connectNode(WATCH, "Watch");
        Fitness.reset();
        GoogleSignIn.setPermissionsGranted(false);
        GmailContentProvider.reset();
        mService = Robolectric.buildService(WatchFaceDataService.class).create().get();
    }

    @After
    public void tearDown() {
        if (mWeatherServer != null) {
            mWeatherServer.close();
        }
    }

    private void receive(String endpoint, byte[] data) {
        mService.onMessageReceived(Wearable.newMessageEvent(WATCH, PATH + endpoint, data));
    }

    /** The answer the watch got on an endpoint. */
    private byte[] answer(String endpoint) {
        Await.until("the answer on " + endpoint, () -> !Wearable.getSentMessages(WATCH).isEmpty());
        MessageEvent message = Wearable.getSentMessages(WATCH).get(0);
        assertEquals(PATH + endpoint, message.getPath());
        return message.getData();
    }

    @Test
    public void premiumFromTheWatchIsSaved() {
        receive("/watchfacepremium", new byte[0]);
        assertTrue(mPrefs.getBoolean(InAppPremiumManager.PREMIUM_PREF, false));
    }

    @Test
    public void permissionRequestOpensTheScreenOfTheWidget() {
        DataMap steps = new DataMap();
        steps.putInt("widget_id", 2);
        receive("/permission", steps.toByteArray());
        Intent fit = shadowOf(mApp).getNextStartedActivity();
        assertEquals(FitRequestActivity.class.getName(), fit.getComponent().getClassName());
        assertEquals(2, fit.getIntExtra("widget_id", -1));

        DataMap mail = new DataMap();
        mail.putInt("widget_id", 4);
        receive("/permission", mail.toByteArray());
        Intent perm = shadowOf(mApp).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), perm.getComponent().getClassName());
        assertEquals(4, perm.getIntExtra("widget_id", -1));
    }

    @Test
    public void watchBatteryIsStoredUsageLoggedOnceAMonthAndTopicSubscribedOnceADay() {
        receive("/watchbattery", ByteBuffer.allocate(4).putFloat(64f).array());
        receive("/watchbattery", ByteBuffer.allocate(4).putFloat(63f).array());

        assertEquals(63f, mPrefs.getFloat(WatchFaceDataService.WATCH_BATTERY_KEY, 0f), 0f);
        List<String> events = FirebaseAnalytics.getLoggedEvents();
        int usage = Collections.frequency(events, "usage=month" + (java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1));
        assertEquals(1, usage);
        assertTrue(FirebaseMessaging.getSubscribedTopics().contains(MyFirebaseMessagingService.TOPIC_SUBSCRIPTION_NAME));
        assertTrue(mApp.getSharedPreferences("USAGE_PREF", 0).getLong(WatchFaceDataService.LAST_TOPIC_SUBSCRIPTION_KEY, 0) > 0);
    }

    @Test
    public void phoneBatteryIsAnsweredAsAPercentage() {
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
        receive("/phonebattery", new byte[0]);
        assertEquals(42f, ByteBuffer.wrap(answer("/phonebattery")).getFloat(), 0.001f);
    }

    @Test
    public void weatherOfTheManualPositionIsAnsweredAndStored() throws Exception {
        mWeatherServer = new OpenWeatherMapServer();
        mWeatherServer.addPosition(48.85, 2.35, -3.4, 600);
        mWeatherServer.addPosition(40.71, -74.0, 22.0, 801);
        mPrefs.edit().putString(WeatherSequence.OWM_BASE_URL_KEY, mWeatherServer.getBaseUrl())
                .putInt(WatchFaceDataService.WEATHER_POSITION_MANUAL_KEY, 1).commit();
        WatchFaceDataService.saveLocation(48.9f, 2.3f);

        receive("/phoneweather", new byte[0]);

        int expected = -(34 * 1000 + 600);
        assertEquals(expected, ByteBuffer.wrap(answer("/phoneweather")).getInt());
        assertEquals(expected, mPrefs.getInt(WatchFaceDataService.WEATHER_LAST_RESULT_KEY, 0));
        assertTrue(mPrefs.getLong(WatchFaceDataService.WEATHER_LAST_UPDATE_KEY, 0) > 0);
    }

    @Test
    public void weatherWithoutPositionOrPermissionAnswersNoPermission() {
        receive("/phoneweather", new byte[0]);
        assertEquals("noperm", new String(answer("/phoneweather")));
        assertEquals(0, mPrefs.getInt(WatchFaceDataService.WEATHER_LAST_RESULT_KEY, 0));
    }

    @Test
    public void fitTotalsAreAnsweredOnlyWithTheSignedInPermission() {
        receive("/phonestepscount", new byte[0]);
        assertEquals("noperm", new String(answer("/phonestepscount")));

        Wearable.reset();
        Wearable.connectNode(WATCH, "Watch");
        GoogleSignIn.setPermissionsGranted(true);
        long now = System.currentTimeMillis();
        Fitness.record(DataType.TYPE_STEP_COUNT_DELTA, 1200, now);
        Fitness.record(DataType.TYPE_STEP_COUNT_DELTA, 34, now);
        Fitness.record(DataType.TYPE_STEP_COUNT_DELTA, 5000, now - 3L * 24 * 3600 * 1000);
        Fitness.record(DataType.TYPE_CALORIES_EXPENDED, 512.5f, now);
        Fitness.record(DataType.TYPE_DISTANCE_DELTA, 1523.7f, now);

        receive("/phonestepscount", new byte[0]);
        assertEquals(1234, ByteBuffer.wrap(answer("/phonestepscount")).getInt());

        Wearable.reset();
        Wearable.connectNode(WATCH, "Watch");
        receive("/phonecalories", new byte[0]);
        assertEquals(512, ByteBuffer.wrap(answer("/phonecalories")).getInt());

        Wearable.reset();
        Wearable.connectNode(WATCH, "Watch");
        receive("/phonedistance", new byte[0]);
        assertEquals(1523, ByteBuffer.wrap(answer("/phonedistance")).getInt());
    }

    @Test
    public void unreadMailOfTheInboxesIsAnsweredWithThePermissions() {
        Robolectric.setupContentProvider(GmailContentProvider.class, GmailContentProvider.AUTHORITY);
        receive("/phonegmail", new byte[0]);
        assertEquals("noperm", new String(answer("/phonegmail")));

        Wearable.reset();
        Wearable.connectNode(WATCH, "Watch");
        shadowOf(mApp).grantPermissions("com.google.android.gm.permission.READ_CONTENT_PROVIDER",
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS);
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("me@gmail.com", "com.google"));
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("pro@gmail.com", "com.google"));
        GmailContentProvider.setUnread("me@gmail.com", "^i", 3);
        GmailContentProvider.setUnread("me@gmail.com", "^all", 40);
        GmailContentProvider.setUnread("pro@gmail.com", "^i", 4);

        receive("/phonegmail", new byte[0]);
        assertEquals(7, ByteBuffer.wrap(answer("/phonegmail")).getInt());
    }
}

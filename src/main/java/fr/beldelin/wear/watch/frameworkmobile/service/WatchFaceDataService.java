/*
 * Handles Wearable messages on the phone side, whose paths are the app's feature path plus a fixed
 * suffix, and branches on that suffix. Premium and permission messages are handled directly, while
 * a watch battery message stores the sent float in default preferences for the widget and records
 * monthly usage and a daily topic subscription. Each remaining phone-data request lazily creates
 * its own data sequence on the first matching message and calls execute on it, reusing the same
 * object for later messages. The preference keys declared here are shared with
 * UpdateWidgetService.
 */
package fr.beldelin.wear.watch.frameworkmobile.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.firebase.messaging.FirebaseMessaging;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.InAppPremiumManager;
import fr.beldelin.wear.watch.framework.utils.Firebase;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.activity.FitRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.PermissionRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.data.AbstractDataSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.BatterySequence;
import fr.beldelin.wear.watch.frameworkmobile.data.CaloriesSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.DistanceSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.FitSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.GmailSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;

import java.nio.ByteBuffer;
import java.util.Calendar;

/**
 * Service in charge to communicate with wear to transmit informations like current weather or watch battery.
 *
 * This class is in charge to exchange informations between wear and mobile via asynchronous messages.
 */
public class WatchFaceDataService extends WearableListenerService {

    private static final String TAG = "WatchFaceDataService";

    /**
     * Key in default preferences for the last watch battery value, written on /watchbattery and
     * read by UpdateWidgetService's feeder.
     */
    public static final String WATCH_BATTERY_KEY = "WATCH_BATTERY";

    /**
     * The result is read as an int by the widget feeder; the update time in milliseconds lets
     * UpdateWidgetService skip fetches within two hours of it.
     */
    public static final String WEATHER_LAST_RESULT_KEY = "WEATHER_LAST_RESULT";
    public static final String WEATHER_LAST_UPDATE_KEY = "WEATHER_LAST_UPDATE";
    public static final String WEATHER_PROVIDER_KEY = "WEATHER_PROVIDER";

    public static final String WEATHER_POSITION_MANUAL_KEY = "WEATHER_POSITION_MANUAL";
    public static final String WEATHER_POSITION_LAT_KEY = "WEATHER_POSITION_LAT";
    public static final String WEATHER_POSITION_LON_KEY = "WEATHER_POSITION_LON";

    /**
     * Both keys live in the private "USAGE_PREF" file rather than default preferences and hold
     * epoch milliseconds.
     */
    public static final String LAST_USAGE_KEY = "LAST_USAGE";
    public static final String LAST_TOPIC_SUBSCRIPTION_KEY = "LAST_TOPIC_SUBSCRIPTION";

    /**
     * DataMap key for the widget type sent in /permission messages.
     */
    private final static String EXTRA_WIDGET_ID = "widget_id";

    /**
     * Each client is created on its first matching message and reused for all later ones.
     */
    private AbstractDataSequence mBatteryClient;
    private AbstractDataSequence mWeatherClient;
    private AbstractDataSequence mFitClient;
    private AbstractDataSequence mCaloriesClient;
    private AbstractDataSequence mDistanceClient;
    private AbstractDataSequence mGmailClient;

    /**
     * Save a new location for weather in preferences
     * @param lat The latitude
     * @param lon The longitude
     */
    public static void saveLocation(float lat, float lon) {
        // Both coordinates go into one editor, so a single apply writes them together in the
        // background.
        SharedPreferences.Editor edit = AbstractMobileApplication.getInstance().getPrefs().edit();
        edit.putFloat(WEATHER_POSITION_LAT_KEY, lat);
        edit.putFloat(WEATHER_POSITION_LON_KEY, lon);
        edit.apply();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        Logger.d(TAG, "onMessageReceived: " + path);

        // Paths must equal this prefix plus a fixed suffix exactly; any other path matches no
        // branch and is ignored.
        String shortPath = AbstractMobileApplication.getInstance().getFeaturePath();

        if(path.equals(shortPath + "/watchfacepremium")) {
            // Save premium
            InAppPremiumManager.savePremium(getApplicationContext());
        } else if(path.equals(shortPath + "/watchfaceend")) {
            Logger.d(TAG, "onMessageReceived: Watch face no longer displayed");
        } else

        if(path.equals(shortPath + "/permission")) {
            DataMap map = DataMap.fromByteArray(messageEvent.getData());
            // A missing key gives WIDGET_TYPE_NONE, so nothing is requested.
            int widgetId = map.getInt(EXTRA_WIDGET_ID, BaseConfig.WIDGET_TYPE_NONE);
            switch (widgetId) {
                case BaseConfig.WIDGET_TYPE_NONE:
                    Logger.d(TAG, "Requesting for none...");
                    break;

                // These requests go through a fit connection
                case BaseConfig.WIDGET_TYPE_RUNNER:
                case BaseConfig.WIDGET_TYPE_CALORIES:
                case BaseConfig.WIDGET_TYPE_DISTANCE:
                    FitRequestActivity.askForConnection(this, widgetId);
                    break;

                default:
                    PermissionRequestActivity.askForPermission(this, widgetId);
                    break;
            }

        } else {

            if (path.equals(shortPath + "/watchbattery")) {
                // Empty payloads are skipped; otherwise the leading bytes are read as a float in
                // ByteBuffer's default big-endian order.
                if (messageEvent.getData().length != 0) {
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    edit.putFloat(WATCH_BATTERY_KEY, ByteBuffer.wrap(messageEvent.getData()).getFloat());
                    edit.apply();
                    // Update regular usage log for app
                    SharedPreferences prefs = getSharedPreferences("USAGE_PREF", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    Calendar now = Calendar.getInstance();
                    long nowMillis = System.currentTimeMillis();
                    now.setTimeInMillis(nowMillis);
                    // Only the month field is compared. Example: last use in March (2) and now
                    // April (3) logs "month4"; with no stored time monthLast stays -1, so the
                    // first message always logs.
                    int monthNow = now.get(Calendar.MONTH);
                    Calendar lastCal = Calendar.getInstance();
                    long lastMillis = prefs.getLong(LAST_USAGE_KEY, 0);
                    Logger.d(TAG, "onMessageReceived: lastUsage = " + lastMillis);
                    Logger.d(TAG, "onMessageReceived: now = " + nowMillis);
                    int monthLast = -1;
                    if(lastMillis != 0) {
                        lastCal.setTimeInMillis(lastMillis);
                        monthLast = lastCal.get(Calendar.MONTH);
                    }
                    Logger.d(TAG, "onMessageReceived: newMonth = " + monthNow);
                    Logger.d(TAG, "onMessageReceived: lastMonth = " + monthLast);
                    if(monthNow != monthLast) {
                        Logger.d(TAG, "onMessageReceived: Usage logged!");
                        Firebase.getInstance().logEvent("usage", "month" + (monthNow + 1));
                    }
                    // The usage time is saved on every message, so the event fires only on the
                    // first message of a new month.
                    editor.putLong(LAST_USAGE_KEY, nowMillis);
                    // Subscribe to topic, only once per day
                    long lastSubsMillis = prefs.getLong(LAST_TOPIC_SUBSCRIPTION_KEY, 0);
                    Logger.d(TAG, "onMessageReceived: lastSubscription = " + lastSubsMillis);
                    Logger.d(TAG, "onMessageReceived: now = " + nowMillis);
                    // INTERVAL_DAY is 24 hours in milliseconds, so subscription runs at most once
                    // per day; with no stored time the difference is large and the first message
                    // subscribes.
                    if(nowMillis - lastSubsMillis > AlarmManager.INTERVAL_DAY) {
                        Logger.d(TAG, "onMessageReceived: Topic subscription!");
                        FirebaseMessaging.getInstance().subscribeToTopic(MyFirebaseMessagingService.TOPIC_SUBSCRIPTION_NAME);
                        editor.putLong(LAST_TOPIC_SUBSCRIPTION_KEY, nowMillis);
                    }
                    // One apply writes the usage time and, when it was set, the subscription time
                    // together.
                    editor.apply();
                }
            } else

            if(path.equals(shortPath + "/phonebattery")) {
                // The battery sequence is built once and re-executed on each /phonebattery
                // message.
                if(mBatteryClient == null) {
                    mBatteryClient = new BatterySequence(this);
                }
                mBatteryClient.execute();
            } else

                if(path.equals(shortPath + "/phoneweather")) {
                    if (mWeatherClient == null) {
                        mWeatherClient = new WeatherSequence(this, false);
                    }
                    mWeatherClient.execute();
                } else

                    if(path.equals(shortPath + "/phonestepscount")) {
                        if(mFitClient == null) {
                            mFitClient = new FitSequence(this);
                        }
                        mFitClient.execute();
                    } else

                    if(path.equals(shortPath + "/phonecalories")) {
                        if(mCaloriesClient == null) {
                            mCaloriesClient = new CaloriesSequence(this);
                        }
                        mCaloriesClient.execute();
                    } else

                    if(path.equals(shortPath + "/phonedistance")) {
                        if(mDistanceClient == null) {
                            mDistanceClient = new DistanceSequence(this);
                        }
                        mDistanceClient.execute();
                    } else

                    if(path.equals(shortPath + "/phonegmail")) {
                        if(mGmailClient == null) {
                            mGmailClient = new GmailSequence(this);
                        }
                        mGmailClient.execute();
                    }
        }
    }
}

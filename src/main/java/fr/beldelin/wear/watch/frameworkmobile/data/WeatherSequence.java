package fr.beldelin.wear.watch.frameworkmobile.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import androidx.preference.PreferenceManager;

import org.json.JSONObject;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.activity.PermissionRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;
import fr.beldelin.wear.watch.frameworkmobile.service.WatchFaceDataService;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidget;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Gets the current weather of the manual position, or of the device's last known location, from
 * OpenWeatherMap; stores it, sends it to the watch and, for the widget, tells the widget.
 * The result is "temperature in tenths * 1000 + condition code", the sign on the whole.
 */
public class WeatherSequence extends AbstractDataSequence {

    private static final String TAG = "WeatherSequence";

    /** Default preference holding the weather service's base URL. */
    public static final String OWM_BASE_URL_KEY = "OWM_BASE_URL";
    public static final String OWM_BASE_URL = "https://api.openweathermap.org";

    private final boolean mForWidget;
    private final boolean mInCallerThread;
    private volatile boolean mDisposed = false;

    /**
     * Public static way to call this Sequence. This is meant to be called to update quickly one sequence.
     */
    public static void updateNow() {
        new UpdateNowThread(new WeatherSequence(AbstractApplication.getInstance().getApplicationContext(), true, true)).start();
    }

    /**
     * @param forWidget the result is also passed to the home-screen widget
     */
    public WeatherSequence(Context context, boolean forWidget) {
        this(context, forWidget, false);
    }

    /**
     * @param forWidget      the result is also passed to the home-screen widget
     * @param inCallerThread execute() works in the calling thread, which must not be the main one;
     *                       otherwise it starts its own
     */
    public WeatherSequence(Context context, boolean forWidget, boolean inCallerThread) {
        super(context, TAG);
        mForWidget = forWidget;
        mInCallerThread = inCallerThread;
    }

    /**
     * No result of a running request is delivered after this.
     */
    public void dispose() {
        mDisposed = true;
    }

    @Override
    public void execute() {
        if (mInCallerThread) {
            update();
        } else {
            new Thread(this::update).start();
        }
    }

    /**
     * Encodes a temperature and an OpenWeatherMap condition code in one int.
     */
    public static int encode(double celsius, int condition) {
        long tenths = Math.round(celsius * 10);
        int magnitude = (int) (Math.abs(tenths) * 1000 + condition);
        return tenths < 0 ? -magnitude : magnitude;
    }

    private void update() {
        String path = AbstractApplication.getInstance().getFeaturePath() + BaseConfig.PATH_ENDPOINT_PHONE_WEATHER;
        double[] position = getPosition(mContext);
        if (position == null) {
            Logger.d(TAG, "update: no position");
            send(path, "noperm".getBytes());
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        int result;
        try {
            result = request(prefs.getString(OWM_BASE_URL_KEY, OWM_BASE_URL), position[0], position[1],
                    AbstractMobileApplication.getInstance().getOwmId());
        } catch (Exception e) {
            Logger.w(TAG, "update: weather request failed: " + e);
            return;
        }
        if (mDisposed) {
            return;
        }
        Logger.d(TAG, "update: result = " + result);
        prefs.edit()
                .putInt(WatchFaceDataService.WEATHER_LAST_RESULT_KEY, result)
                .putLong(WatchFaceDataService.WEATHER_LAST_UPDATE_KEY, System.currentTimeMillis())
                .apply();
        send(path, ByteBuffer.allocate(4).putInt(result).array());
        if (mForWidget) {
            WatchFaceWidget.notifyService(mContext, UpdateWidgetService.getWidgetUpdateWeatherAction());
        }
    }

    /**
     * The manual position when it is chosen and set, else the device's newest last known location
     * when the location permission is granted; null for none.
     */
    static double[] getPosition(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getInt(WatchFaceDataService.WEATHER_POSITION_MANUAL_KEY, 0) != 0) {
            if (!prefs.contains(WatchFaceDataService.WEATHER_POSITION_LAT_KEY)) {
                return null;
            }
            return new double[] {prefs.getFloat(WatchFaceDataService.WEATHER_POSITION_LAT_KEY, 0f),
                    prefs.getFloat(WatchFaceDataService.WEATHER_POSITION_LON_KEY, 0f)};
        }
        if (!PermissionRequestActivity.checkPermissionForWidget(context, BaseConfig.WIDGET_TYPE_WEATHER).isEmpty()) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest == null ? null : new double[] {newest.getLatitude(), newest.getLongitude()};
    }

    /**
     * Asks the current weather of a position and returns it encoded.
     */
    static int request(String baseUrl, double lat, double lon, String apiKey) throws IOException {
        URL url = new URL(String.format(Locale.US, "%s/data/2.5/weather?lat=%.4f&lon=%.4f&units=metric&appid=%s",
                baseUrl, lat, lon, apiKey));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, read);
                }
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            return encode(json.getJSONObject("main").getDouble("temp"),
                    json.getJSONArray("weather").getJSONObject(0).getInt("id"));
        } catch (org.json.JSONException e) {
            throw new IOException("Unexpected answer", e);
        } finally {
            connection.disconnect();
        }
    }
}

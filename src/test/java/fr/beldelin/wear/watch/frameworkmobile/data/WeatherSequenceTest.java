package fr.beldelin.wear.watch.frameworkmobile.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.service.WatchFaceDataService;
import openweathermap.OpenWeatherMapServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherSequenceTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void weatherIsEncodedAsTenthsTimesAThousandPlusTheCondition() {
        assertEquals(220801, WeatherSequence.encode(22.04, 801));
        assertEquals(-34600, WeatherSequence.encode(-3.4, 600));
        assertEquals(800, WeatherSequence.encode(0.02, 800));
        assertEquals(-2501, WeatherSequence.encode(-0.16, 501));
    }

    @Test
    public void positionIsTheManualOneWhenChosenElseTheDevicesWithThePermission() {
        assertNull("no permission", WeatherSequence.getPosition(mApp));

        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertNull("no known location", WeatherSequence.getPosition(mApp));
        LocationManager manager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(43.3);
        location.setLongitude(5.4);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        assertArrayEquals(new double[] {43.3, 5.4}, WeatherSequence.getPosition(mApp), 1e-9);

        AbstractMobileApplication.getInstance().getPrefs().edit().putInt(WatchFaceDataService.WEATHER_POSITION_MANUAL_KEY, 1).commit();
        assertNull("manual without a chosen position", WeatherSequence.getPosition(mApp));
        WatchFaceDataService.saveLocation(-22.9f, -43.2f);
        assertArrayEquals(new double[] {-22.9, -43.2}, WeatherSequence.getPosition(mApp), 1e-5);
    }

    @Test
    public void requestIsRefusedWithoutAnApiKeyAndReadsTheNearestPosition() throws Exception {
        try (OpenWeatherMapServer server = new OpenWeatherMapServer()) {
            server.addPosition(48.85, 2.35, 12.3, 500);
            server.addPosition(35.68, 139.69, 30.0, 800);
            assertEquals(123500, WeatherSequence.request(server.getBaseUrl(), 48.0, 2.0, "key"));
            try {
                WeatherSequence.request(server.getBaseUrl(), 48.0, 2.0, "");
                throw new AssertionError("refused without a key");
            } catch (IOException expected) {
                assertEquals("HTTP 401", expected.getMessage());
            }
        }
    }
}

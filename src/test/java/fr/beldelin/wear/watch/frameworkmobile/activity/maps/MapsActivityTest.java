package fr.beldelin.wear.watch.frameworkmobile.activity.maps;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.service.WatchFaceDataService;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Test
    public void savedPositionIsShownAndATapOrADragSavesANewOne() {
        // Saved before the activity is built, so the map opens on this position.
        WatchFaceDataService.saveLocation(48.5f, 2.25f);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        // The callback runs at once here, which the next line needs. The one-element array lets
        // the lambda store the map.
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        assertEquals(48.5, map[0].getCameraPosition().target.latitude, 1e-6);
        assertEquals(2.25, activity.mCurrLocationMarker.getPosition().longitude, 1e-6);

        View mapView = fragment.getView();
        // At 360x180 one pixel is one degree. The tap at x 270, y 45 gives longitude 270-180=90
        // and latitude 90-45=45.
        mapView.layout(0, 0, 360, 180);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP alone counts as a tap that moves and saves the marker.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 270, 45, 0));
        SharedPreferences prefs = AbstractMobileApplication.getInstance().getPrefs();
        assertEquals(45f, prefs.getFloat(WatchFaceDataService.WEATHER_POSITION_LAT_KEY, 0), 1e-4);
        assertEquals(90f, prefs.getFloat(WatchFaceDataService.WEATHER_POSITION_LON_KEY, 0), 1e-4);

        Marker tapped = activity.mCurrLocationMarker;
        // Dropping the dragged marker saves its position as floats, hence the 1e-4 tolerance.
        map[0].dragMarker(tapped, new LatLng(-33.9, 151.2));
        assertEquals(-33.9f, prefs.getFloat(WatchFaceDataService.WEATHER_POSITION_LAT_KEY, 0), 1e-4);
        assertEquals(151.2f, prefs.getFloat(WatchFaceDataService.WEATHER_POSITION_LON_KEY, 0), 1e-4);
    }
}

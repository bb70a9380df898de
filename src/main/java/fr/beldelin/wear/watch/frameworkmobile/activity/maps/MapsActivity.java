/*
 * Shows a map where the user chooses a position with one draggable marker. The position is read
 * from the WEATHER_POSITION_LAT and WEATHER_POSITION_LON preferences and placed when the map
 * becomes ready. Tapping the map replaces the marker and saves the tapped point through
 * WatchFaceDataService.saveLocation. Dragging the marker saves only its final position. mMap stays
 * null until onMapReady runs, so the teardown code checks it.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.maps;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.service.WatchFaceDataService;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener {

    private static final String TAG = "MapsActivity";
    /**
     * The single marker on the map. Each tap removes it and replaces it with a new marker.
     */
    Marker mCurrLocationMarker;
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            // onMapReady is called later on the main thread. If the fragment is missing, it is
            // never called and mMap stays null.
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The map may never have been ready
        if (mMap != null) {
            // Removes markers and detaches this activity as listener, so the map holds no
            // reference to it after destruction.
            mMap.clear();
            mMap.setOnMapClickListener(null);
            mMap.setOnMarkerDragListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Toast.makeText(getBaseContext(), getResources().getString(R.string.gmapsHowTo), Toast.LENGTH_LONG).show();

        mMap = googleMap;

        // Either fine or coarse location is enough. setMyLocationEnabled throws a
        // SecurityException when neither is granted, hence the check.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        } else {
            Logger.d(TAG, "onMapReady: Location not granted for maps access!");
        }

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerDragListener(this);

        mMap.getUiSettings().setMapToolbarEnabled(false);

        SharedPreferences prefs = AbstractMobileApplication.getInstance().getPrefs();
        // If the keys are missing, both default to 0f, so the marker and camera start at latitude
        // 0, longitude 0.
        float lat = prefs.getFloat("WEATHER_POSITION_LAT", 0f);
        float lon = prefs.getFloat("WEATHER_POSITION_LON", 0f);
        LatLng position = new LatLng(lat, lon);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.title(getResources().getString(R.string.gmapsPosition));
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        markerOptions.draggable(true);
        // The marker is draggable, so drag callbacks can later report its new position.
        mCurrLocationMarker = mMap.addMarker(markerOptions);

        // Centres the camera on the saved point without animation, keeping the current zoom.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(position));
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Remove previous marker
        if (mCurrLocationMarker != null) {
            // Removing the old marker first keeps only one marker on the map.
            mCurrLocationMarker.remove();
        }
        Logger.d(TAG, "onMapClick: position updated to " + latLng.toString());

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(getResources().getString(R.string.gmapsPosition));
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        markerOptions.draggable(true);
        mCurrLocationMarker = mMap.addMarker(markerOptions);

        // Coordinates are narrowed from double to float before saving, so they lose some
        // precision, for example 48.8566 may come back slightly different.
        WatchFaceDataService.saveLocation((float) latLng.latitude, (float) latLng.longitude);
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // getPosition gives the marker's final position after the drop. mCurrLocationMarker still
        // refers to this same marker.
        LatLng latLng = marker.getPosition();
        Logger.d(TAG, "onMarkerDragEnd: position updated to " + latLng.toString());
        // Saved once per drag, at the point where the marker was released.
        WatchFaceDataService.saveLocation((float) latLng.latitude, (float) latLng.longitude);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }
}

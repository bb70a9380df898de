package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK's GoogleMap (see {@link SupportMapFragment}): keeps the markers, the
 * camera and the listeners.
 */
public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    final List<Marker> mMarkers = new ArrayList<>();
    View mView;
    private final UiSettings mUiSettings = new UiSettings();
    private OnMapClickListener mClickListener;
    private OnMarkerDragListener mDragListener;
    /**
     * The camera holds only a target here, without the zoom, tilt and bearing of the Maps SDK's
     * CameraPosition.
     */
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0));

    public void clear() {
        mMarkers.clear();
        invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mDragListener = listener;
    }

    /**
     * The plain map shows no location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        invalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = new CameraPosition(update.mTarget);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /**
     * Takes a marker off the map (Marker.remove).
     */
    public void removeMarker(Marker marker) {
        mMarkers.remove(marker);
        invalidate();
    }

    void click(LatLng latLng) {
        if (mClickListener != null) {
            mClickListener.onMapClick(latLng);
        }
    }

    /**
     * Drags a draggable marker to a position, as a long press and move on the map does.
     */
    public void dragMarker(Marker marker, LatLng to) {
        if (!marker.isDraggable() || !mMarkers.contains(marker)) {
            return;
        }
        if (mDragListener != null) {
            mDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (mDragListener != null) {
            // onMarkerDrag fires once per drag here, while the Maps SDK calls it repeatedly as the
            // marker moves.
            mDragListener.onMarkerDrag(marker);
            mDragListener.onMarkerDragEnd(marker);
        }
    }

    void invalidate() {
        if (mView != null) {
            mView.invalidate();
        }
    }
}

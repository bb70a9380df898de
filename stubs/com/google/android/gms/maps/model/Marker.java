package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for the Maps SDK's Marker: a marker of a map.
 */
public final class Marker {

    private final GoogleMap mMap;
    private LatLng mPosition;
    private final boolean mDraggable;
    private final float mHue;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.mPosition;
        mDraggable = options.mDraggable;
        mHue = options.mIcon.mHue;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        // Does not redraw the map, unlike the Maps SDK.
        mPosition = position;
    }

    /**
     * The hue of the marker's pin, in degrees.
     */
    public float getHue() {
        return mHue;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    /**
     * Takes the marker off its map.
     */
    public void remove() {
        mMap.removeMarker(this);
    }
}

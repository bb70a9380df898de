package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's MarkerOptions.
 */
public final class MarkerOptions {

    LatLng mPosition = new LatLng(0, 0);
    boolean mDraggable;
    BitmapDescriptor mIcon = BitmapDescriptorFactory.defaultMarker(0f);

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    /**
     * The title is dropped here, unlike the Maps SDK's info-window title.
     */
    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }
}

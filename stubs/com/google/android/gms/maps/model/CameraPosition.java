package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's CameraPosition: where the camera looks.
 */
public final class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}

package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's UiSettings (see {@link SupportMapFragment}): the plain map has no
 * zoom controls nor toolbar to show or hide.
 */
public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}

package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in for the data layer's DataItem (see {@link Wearable}).
 */
public interface DataItem {
    Uri getUri();

    byte[] getData();
}

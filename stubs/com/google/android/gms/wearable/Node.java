package com.google.android.gms.wearable;

/**
 * Stand-in for the data layer's Node (see {@link Wearable}): a connected watch.
 */
public interface Node {
    String getId();

    String getDisplayName();
}

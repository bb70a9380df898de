package com.google.android.gms.wearable;

/**
 * Stand-in for the data layer's MessageEvent (see {@link Wearable}): a message between nodes.
 */
public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();
}

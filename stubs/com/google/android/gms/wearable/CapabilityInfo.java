package com.google.android.gms.wearable;

import java.util.Set;

/**
 * Stand-in for the data layer's CapabilityInfo (see {@link Wearable}): the nodes of a capability.
 */
public interface CapabilityInfo {
    String getName();

    Set<Node> getNodes();
}

package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the data layer's CapabilityClient (see {@link Wearable}): the connected nodes that
 * have a capability. Every node here is reachable, so both filters give the same nodes.
 */
public class CapabilityClient {

    public static final int FILTER_ALL = 0;
    public static final int FILTER_REACHABLE = 1;

    public Task<CapabilityInfo> getCapability(String capability, int filter) {
        Set<Node> nodes = new HashSet<>();
        for (Wearable.WatchNode node : Wearable.NODES.values().toArray(new Wearable.WatchNode[0])) {
            if (node.mCapabilities.contains(capability)) {
                nodes.add(node);
            }
        }
        // Completes at once; the real task waits on Play services.
        return Tasks.forResult(new CapabilityInfo() {
            @Override
            public String getName() {
                return capability;
            }

            @Override
            public Set<Node> getNodes() {
                return nodes;
            }
        });
    }
}

package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the data layer's MessageClient (see {@link Wearable}): a message to a connected
 * node is kept on that node; one to another node fails.
 */
public class MessageClient {

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        Wearable.WatchNode node = Wearable.NODES.get(nodeId);
        if (node == null) {
            return Tasks.forException(new IllegalStateException("Node not connected: " + nodeId));
        }
        node.mMessages.add(Wearable.newMessageEvent(null, path, data == null ? new byte[0] : data));
        // The id here is the node's message count.
        return Tasks.forResult(node.mMessages.size());
    }
}

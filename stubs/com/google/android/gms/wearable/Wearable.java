package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Wearable data layer of Google Play services, whose calls go to the Play services
 * app and a paired watch, neither of which is here. It keeps an in-process data layer: the
 * connected nodes with their capabilities (set by a run or a test with {@link #connectNode}, as
 * pairing a watch would; none at start), the data items by path, and what was sent to each node,
 * read back with {@link #getSentMessages} and {@link #getRemoteIntents}.
 */
public class Wearable {

    static final class WatchNode implements Node {
        final String mId;
        final String mDisplayName;
        final Set<String> mCapabilities;
        final List<MessageEvent> mMessages = Collections.synchronizedList(new ArrayList<>());
        final List<Intent> mIntents = Collections.synchronizedList(new ArrayList<>());

        WatchNode(String id, String displayName, Set<String> capabilities) {
            mId = id;
            mDisplayName = displayName;
            mCapabilities = capabilities;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getDisplayName() {
            return mDisplayName;
        }
    }

    static final Map<String, WatchNode> NODES = Collections.synchronizedMap(new LinkedHashMap<>());
    static final Map<String, byte[]> DATA_ITEMS = Collections.synchronizedMap(new LinkedHashMap<>());

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient();
    }

    public static DataClient getDataClient(Context context) {
        return new DataClient();
    }

    /**
     * Connects a watch with the capabilities of the apps it has.
     */
    public static void connectNode(String id, String displayName, String... capabilities) {
        // Connecting an id again replaces the node and drops its kept messages and intents.
        NODES.put(id, new WatchNode(id, displayName, new HashSet<>(Arrays.asList(capabilities))));
    }

    /**
     * Disconnects every watch and forgets the data items.
     */
    public static void reset() {
        NODES.clear();
        DATA_ITEMS.clear();
    }

    /**
     * The messages sent to a node, oldest first.
     */
    public static List<MessageEvent> getSentMessages(String nodeId) {
        WatchNode node = NODES.get(nodeId);
        return node == null ? Collections.emptyList() : new ArrayList<>(node.mMessages);
    }

    /**
     * The intents started on a node by RemoteIntent, oldest first.
     */
    public static List<Intent> getRemoteIntents(String nodeId) {
        WatchNode node = NODES.get(nodeId);
        return node == null ? Collections.emptyList() : new ArrayList<>(node.mIntents);
    }

    /**
     * Keeps an intent started on a node by RemoteIntent; false when the node is not connected.
     */
    public static boolean deliverRemoteIntent(String nodeId, Intent intent) {
        WatchNode node = NODES.get(nodeId);
        if (node == null) {
            return false;
        }
        node.mIntents.add(intent);
        return true;
    }

    /**
     * Builds a message as a node sends it, for a WearableListenerService.
     */
    public static MessageEvent newMessageEvent(String sourceNodeId, String path, byte[] data) {
        return new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getSourceNodeId() {
                return sourceNodeId;
            }
        };
    }
}

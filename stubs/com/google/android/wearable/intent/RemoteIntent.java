package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.google.android.gms.wearable.Wearable;

/**
 * Stand-in for the Wearable support library's RemoteIntent (not served): starts an intent on a
 * watch of the data-layer stand-in ({@link Wearable#getRemoteIntents}); a node that is not
 * connected fails.
 */
public class RemoteIntent {

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver, String nodeId) {
        boolean delivered = Wearable.deliverRemoteIntent(nodeId, intent);
        if (resultReceiver != null) {
            resultReceiver.send(delivered ? RESULT_OK : RESULT_FAILED, null);
        }
    }
}

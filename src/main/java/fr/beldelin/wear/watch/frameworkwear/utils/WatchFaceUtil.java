package fr.beldelin.wear.watch.frameworkwear.utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Reads and writes the face's config data item, the one the phone's config screen reads too.
 */
public final class WatchFaceUtil {

    /**
     * Gets the config once it is fetched (an empty one when there is none).
     */
    public interface FetchConfigDataMapCallback {
        void onConfigDataMapFetched(DataMap config);
    }

    private WatchFaceUtil() {
    }

    /**
     * Fetches the config data item at the path.
     */
    public static void fetchConfigDataMap(Context context, String path, FetchConfigDataMapCallback callback) {
        // The "*" authority leaves the node open instead of naming one.
        Uri uri = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).authority("*").path(path).build();
        Wearable.getDataClient(context).getDataItem(uri).addOnCompleteListener(task -> {
            // A failed task and a missing item both give an empty DataMap. The callback therefore
            // always runs and never gets null.
            DataItem item = task.isSuccessful() ? task.getResult() : null;
            callback.onConfigDataMapFetched(item == null ? new DataMap() : DataMap.fromByteArray(item.getData()));
        });
    }

    /**
     * Overwrites only the given keys of the config at the path, keeps the others and puts it back;
     * the callback (null allowed) gets the new config.
     */
    public static void overwriteKeysInConfigDataMap(Context context, String path, DataMap keys, FetchConfigDataMapCallback callback) {
        fetchConfigDataMap(context, path, config -> {
            // On a shared key, the value from keys replaces the stored one.
            config.putAll(keys);
            Wearable.getDataClient(context).putDataItem(PutDataRequest.create(path).setData(config.toByteArray()));
            // The callback runs once the put is requested, not when it completes.
            if (callback != null) {
                callback.onConfigDataMapFetched(config);
            }
        });
    }
}

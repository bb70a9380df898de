package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the data layer's DataClient (see {@link Wearable}): data items kept by path, shared
 * with the connected watches.
 */
public class DataClient {

    public Task<DataItem> putDataItem(PutDataRequest request) {
        // No size cap here; the data layer refuses items over 100 KB.
        Wearable.DATA_ITEMS.put(request.getPath(), request.getData());
        return Tasks.forResult(item(request.getPath(), request.getData()));
    }

    /**
     * The item at the path of the uri, null when there is none.
     */
    public Task<DataItem> getDataItem(Uri uri) {
        byte[] data = Wearable.DATA_ITEMS.get(uri.getPath());
        return Tasks.forResult(data == null ? null : item(uri.getPath(), data));
    }

    private static DataItem item(String path, byte[] data) {
        return new DataItem() {
            @Override
            public Uri getUri() {
                return new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).path(path).build();
            }

            @Override
            public byte[] getData() {
                return data;
            }
        };
    }
}

package com.google.android.gms.wearable;

/**
 * Stand-in for the data layer's PutDataRequest (see {@link Wearable}): the bytes to put at a path.
 */
public class PutDataRequest {

    public static final String WEAR_URI_SCHEME = "wear";

    private final String mPath;
    private byte[] mData = new byte[0];

    private PutDataRequest(String path) {
        mPath = path;
    }

    public static PutDataRequest create(String path) {
        // The path is not checked to start with "/".
        return new PutDataRequest(path);
    }

    public PutDataRequest setData(byte[] data) {
        mData = data;
        return this;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }
}

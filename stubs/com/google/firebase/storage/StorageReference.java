package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Cloud Storage's StorageReference (see {@link FirebaseStorage}): a path in the
 * bucket.
 */
public final class StorageReference {

    private final String mPath;

    StorageReference(String path) {
        mPath = path;
    }

    public StorageReference child(String path) {
        String child = path.startsWith("/") ? path.substring(1) : path;
        return new StorageReference(mPath.isEmpty() ? child : mPath + "/" + child);
    }

    public String getPath() {
        return "/" + mPath;
    }

    /**
     * The file of this path in the local bucket folder.
     */
    public File getLocalFile() {
        return new File(FirebaseStorage.getLocalFolder(), mPath);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).mPath.equals(mPath);
    }

    @Override
    public int hashCode() {
        return mPath.hashCode();
    }

    @Override
    public String toString() {
        return "gs://local/" + mPath;
    }
}

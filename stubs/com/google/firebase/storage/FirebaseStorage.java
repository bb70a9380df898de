package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Cloud Storage for Firebase (firebase-storage is not served, and the bucket is on
 * Google's servers): the bucket is a local folder that a run or a test gives with
 * {@link #setLocalFolder}.
 */
public final class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static File sFolder = new File("storage");

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public static void setLocalFolder(File folder) {
        sFolder = folder;
    }

    static File getLocalFolder() {
        return sFolder;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}

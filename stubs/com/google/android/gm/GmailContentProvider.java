package com.google.android.gm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Gmail app's public content provider (the Gmail app is not here), which a run or
 * a test registers under {@link #AUTHORITY}. content://com.google.android.gm/ACCOUNT/labels lists
 * an account's labels with their canonical name and unread conversation count, from the mail data
 * given with {@link #setUnread}.
 */
public class GmailContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.google.android.gm";
    public static final String CANONICAL_NAME = "canonicalName";
    public static final String NUM_UNREAD_CONVERSATIONS = "numUnreadConversations";

    private static final Map<String, Map<String, Integer>> UNREAD = Collections.synchronizedMap(new HashMap<>());

    /** The unread conversations of a label (inbox: "^i") of an account. */
    public static void setUnread(String account, String canonicalName, int count) {
        UNREAD.computeIfAbsent(account, a -> new LinkedHashMap<>()).put(canonicalName, count);
    }

    public static void reset() {
        UNREAD.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 2 || !"labels".equals(segments.get(1))) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {CANONICAL_NAME, NUM_UNREAD_CONVERSATIONS});
        Map<String, Integer> labels = UNREAD.get(segments.get(0));
        if (labels != null) {
            for (Map.Entry<String, Integer> label : labels.entrySet()) {
                cursor.addRow(new Object[] {label.getKey(), label.getValue()});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read only");
    }
}

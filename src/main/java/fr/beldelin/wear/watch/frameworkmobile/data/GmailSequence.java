package fr.beldelin.wear.watch.frameworkmobile.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.activity.PermissionRequestActivity;

import java.nio.ByteBuffer;

/**
 * Sends the unread conversations of the inboxes of the phone's Google accounts to the watch, read
 * from the Gmail app's content provider; "noperm" when its permissions are missing.
 */
public class GmailSequence extends AbstractDataSequence {

    private static final String TAG = "GmailSequence";
    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    private static final String LABELS_URI = "content://com.google.android.gm/%s/labels";
    private static final String CANONICAL_NAME = "canonicalName";
    private static final String NUM_UNREAD_CONVERSATIONS = "numUnreadConversations";
    private static final String INBOX = "^i";

    /**
     * Public static way to call this Sequence. This is meant to be called to update quickly one sequence.
     */
    public static void updateNow() {
        new UpdateNowThread(new GmailSequence(AbstractApplication.getInstance().getApplicationContext())).start();
    }

    public GmailSequence(Context context) {
        super(context, TAG);
    }

    @Override
    public void execute() {
        String path = AbstractApplication.getInstance().getFeaturePath() + BaseConfig.PATH_ENDPOINT_PHONE_GMAIL;
        if (!PermissionRequestActivity.checkPermissionForWidget(mContext, BaseConfig.WIDGET_TYPE_GMAIL).isEmpty()) {
            send(path, "noperm".getBytes());
            return;
        }
        int unread = 0;
        for (Account account : AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE_GOOGLE)) {
            Uri labels = Uri.parse(String.format(LABELS_URI, Uri.encode(account.name)));
            try (Cursor cursor = mContext.getContentResolver().query(labels, null, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    if (INBOX.equals(cursor.getString(cursor.getColumnIndexOrThrow(CANONICAL_NAME)))) {
                        unread += cursor.getInt(cursor.getColumnIndexOrThrow(NUM_UNREAD_CONVERSATIONS));
                    }
                }
            }
        }
        Logger.d(TAG, "execute: unread = " + unread);
        send(path, ByteBuffer.allocate(4).putInt(unread).array());
    }
}

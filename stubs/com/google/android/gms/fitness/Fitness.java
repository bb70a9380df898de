package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Fit (play-services-fitness is not served, and Fit is a Google service): the
 * history is what a run or a test records with {@link #record}; a daily total sums today's
 * records of a type, and fails without the signed-in permissions.
 */
public final class Fitness {

    static final class Record {
        final DataType mType;
        final float mValue;
        final long mTime;

        Record(DataType type, float value, long time) {
            mType = type;
            mValue = value;
            mTime = time;
        }
    }

    static final List<Record> RECORDS = Collections.synchronizedList(new ArrayList<>());

    /** Records a value of a type at a time (milliseconds since the epoch). */
    public static void record(DataType type, float value, long timeMillis) {
        RECORDS.add(new Record(type, value, timeMillis));
    }

    public static void reset() {
        RECORDS.clear();
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(GoogleSignIn.hasPermissions(account, null));
    }
}

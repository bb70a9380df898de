package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Calendar;

/**
 * Stand-in for Google Fit's HistoryClient (see {@link Fitness}).
 */
public class HistoryClient {

    private final boolean mGranted;

    HistoryClient(boolean granted) {
        mGranted = granted;
    }

    /**
     * The sum of today's records of a type, as one data point; an empty set without records.
     */
    public Task<DataSet> readDailyTotal(DataType type) {
        if (!mGranted) {
            return Tasks.forException(new SecurityException("4: The user must be signed in to make this API call."));
        }
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        float total = 0;
        int count = 0;
        for (Fitness.Record record : Fitness.RECORDS.toArray(new Fitness.Record[0])) {
            if (record.mType == type && record.mTime >= midnight.getTimeInMillis()) {
                total += record.mValue;
                count++;
            }
        }
        // The task is already complete when returned, unlike the library's, which finishes later.
        return Tasks.forResult(count == 0 ? new DataSet(type) : new DataSet(type, total));
    }
}

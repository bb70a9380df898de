package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Fit's DataSet (see com.google.android.gms.fitness.Fitness): the data points
 * of one type.
 */
public final class DataSet {

    private final List<DataPoint> mDataPoints = new ArrayList<>();

    public DataSet(DataType type) {
    }

    public DataSet(DataType type, float total) {
        this(type);
        mDataPoints.add(new DataPoint(type, total));
    }

    public boolean isEmpty() {
        return mDataPoints.isEmpty();
    }

    public List<DataPoint> getDataPoints() {
        return mDataPoints;
    }
}

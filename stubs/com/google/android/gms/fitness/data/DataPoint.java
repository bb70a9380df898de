package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Fit's DataPoint (see com.google.android.gms.fitness.Fitness): one value of
 * its type's field.
 */
public final class DataPoint {

    private final DataType mType;
    private final float mValue;

    DataPoint(DataType type, float value) {
        mType = type;
        mValue = value;
    }

    public Value getValue(Field field) {
        if (field != mType.mField) {
            throw new IllegalArgumentException(field.getName() + " is not a field of " + mType.getName());
        }
        return new Value(mValue, field.mIsInt);
    }
}

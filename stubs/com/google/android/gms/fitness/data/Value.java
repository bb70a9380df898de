package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Fit's Value (see com.google.android.gms.fitness.Fitness): an int or a float.
 */
public final class Value {

    private final float mValue;
    private final boolean mIsInt;

    Value(float value, boolean isInt) {
        mValue = value;
        mIsInt = isInt;
    }

    public int asInt() {
        if (!mIsInt) {
            throw new IllegalStateException("Value is not in int format");
        }
        // Held as a float, so counts past 2^24 can round, unlike the library's int.
        return (int) mValue;
    }

    public float asFloat() {
        if (mIsInt) {
            throw new IllegalStateException("Value is not in float format");
        }
        return mValue;
    }
}

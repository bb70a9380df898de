package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Fit's Field (see com.google.android.gms.fitness.Fitness).
 */
public final class Field {

    public static final Field FIELD_STEPS = new Field("steps", true);
    public static final Field FIELD_DISTANCE = new Field("distance", false);
    public static final Field FIELD_CALORIES = new Field("calories", false);

    private final String mName;
    final boolean mIsInt;

    private Field(String name, boolean isInt) {
        mName = name;
        mIsInt = isInt;
    }

    public String getName() {
        return mName;
    }
}

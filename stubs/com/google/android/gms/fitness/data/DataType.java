/*
 * Types hold one field here, while Google Fit's DataType holds a list.
 */
package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Fit's DataType (see com.google.android.gms.fitness.Fitness): a type and its
 * field.
 */
public final class DataType {

    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", Field.FIELD_DISTANCE);
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", Field.FIELD_CALORIES);

    private final String mName;
    final Field mField;

    private DataType(String name, Field field) {
        mName = name;
        mField = field;
    }

    public String getName() {
        return mName;
    }
}

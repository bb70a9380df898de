package android.support.wearable.complications;

/**
 * Stand-in for the Wearable support library's ComplicationData (not served): the complication
 * types that a watch face slot accepts.
 */
public class ComplicationData {

    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_RANGED_VALUE = 5;
    public static final int TYPE_ICON = 6;
    public static final int TYPE_SMALL_IMAGE = 7;
}

package fr.beldelin.wear.watch.frameworkwear.activity;

import android.support.wearable.complications.ComplicationData;

/**
 * The watch's complication screen is not here: only the types that its slots accept.
 */
public class ComplicationRequestActivity {

    /**
     * The complication types that slot 0, 1 or 2 (left, centre, right) accepts; none for another id.
     */
    public static int[] getComplicationSupportedTypes(int complicationId) {
        if (complicationId < 0 || complicationId > 2) {
            return new int[0];
        }
        return new int[] {ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_ICON,
                ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE};
    }
}

package fr.beldelin.wear.watch.framework.utils;

import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts and text measures of the faces.
 */
public class Utils {

    /**
     * Today's day of the week, "Sunday" or small "Sun"; in English when forcedUs.
     */
    public static String getWatchDate(boolean small, boolean forcedUs) {
        return format(small ? "EEE" : "EEEE", forcedUs);
    }

    /**
     * Today's day and month, "December 13" or European "13 December"; small "Dec 13".
     */
    public static String getWatchMonth(boolean small, boolean european, boolean forcedUs) {
        String month = small ? "MMM" : "MMMM";
        return format(european ? "d " + month : month + " d", forcedUs);
    }

    public static float getWidthFromString(String text, Paint paint) {
        return paint.measureText(text);
    }

    private static String format(String pattern, boolean forcedUs) {
        return new SimpleDateFormat(pattern, forcedUs ? Locale.US : Locale.getDefault()).format(new Date());
    }
}

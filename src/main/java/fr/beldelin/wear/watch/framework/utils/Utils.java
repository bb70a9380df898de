package fr.beldelin.wear.watch.framework.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.IntConsumer;

/**
 * Date texts and text measures of the faces, and the row parts of the settings screens.
 */
public class Utils {

    /**
     * Today's day of the week, "Sunday" or small "Sun"; in English when forcedUs.
     */
    public static String getWatchDate(boolean small, boolean forcedUs) {
        // Pattern "EEE" gives "Sun" and "EEEE" gives "Sunday"; the words follow the locale unless
        // forcedUs.
        return format(small ? "EEE" : "EEEE", forcedUs);
    }

    /**
     * Today's day and month, "December 13" or European "13 December"; small "Dec 13".
     */
    public static String getWatchMonth(boolean small, boolean european, boolean forcedUs) {
        String month = small ? "MMM" : "MMMM";
        // European puts the day first: "d MMMM" gives "13 December" and "MMMM d" gives "December
        // 13".
        return format(european ? "d " + month : month + " d", forcedUs);
    }

    public static float getWidthFromString(String text, Paint paint) {
        return paint.measureText(text);
    }

    public static int dp(Context context, int value) {
        // The cast truncates: at density 2.625, dp(1) is 2.625 and becomes 2, and dp(8) is 21.0
        // and becomes 21.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** Marks the chosen child of a group of choices. */
    public static void select(LinearLayout choices, int index) {
        // An index outside the children, such as -1, leaves every child unselected and shrunk to
        // 0.8.
        for (int i = 0; i < choices.getChildCount(); i++) {
            choices.getChildAt(i).setSelected(i == index);
            choices.getChildAt(i).setScaleX(i == index ? 1f : 0.8f);
            choices.getChildAt(i).setScaleY(i == index ? 1f : 0.8f);
        }
    }

    /** A locked view is faded, and neither it nor its children take a tap. */
    public static void setUnlocked(View view, boolean unlocked) {
        view.setAlpha(unlocked ? 1f : 0.4f);
        setEnabled(view, unlocked);
    }

    /**
     * Disables the whole subtree, because a disabled parent alone would still let its children
     * take taps.
     */
    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setEnabled(((ViewGroup) view).getChildAt(i), enabled);
            }
        }
    }

    /**
     * A spinner of the adapter at the position; onChosen gets each position that the user picks.
     */
    public static Spinner spinner(Context context, ArrayAdapter<?> adapter, int position, IntConsumer onChosen) {
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = new Spinner(context);
        spinner.setAdapter(adapter);
        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Starts at the initial position, so the callback that setSelection triggers when the
            // spinner is laid out is not reported as a user choice.
            private int mPosition = position;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int chosen, long id) {
                // Re-picking the current entry is ignored, so onChosen only sees changes.
                if (chosen != mPosition) {
                    mPosition = chosen;
                    onChosen.accept(chosen);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return spinner;
    }

    private static String format(String pattern, boolean forcedUs) {
        return new SimpleDateFormat(pattern, forcedUs ? Locale.US : Locale.getDefault()).format(new Date());
    }
}

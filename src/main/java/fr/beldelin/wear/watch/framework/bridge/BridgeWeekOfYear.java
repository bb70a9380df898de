package fr.beldelin.wear.watch.framework.bridge;

import java.util.Calendar;

/**
 * The week of the year, read from the calendar when it is drawn.
 */
public class BridgeWeekOfYear extends BridgeData<Integer, String> {

    public BridgeWeekOfYear(int week, String data) {
        super(week, data);
    }

    @Override
    public String getValueText() {
        // Ignores the stored week and the synched flag. The week number follows the default
        // locale's calendar rules.
        return String.valueOf(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));
    }
}

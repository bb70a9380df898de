package fr.beldelin.wear.watch.framework;

import android.util.SparseArray;

import java.util.Locale;

import fr.beldelin.wear.watch.framework.bridge.BridgeData;

/**
 * Text formats of the widget slots by widget type, each taking the value then the unit
 * (for example "%s°%s" gives "22°C"); "%s" for a type without one.
 */
public class WidgetFormatter {

    private final SparseArray<String> mFormats = new SparseArray<>();

    public void addFormatter(int widgetType, String format) {
        mFormats.put(widgetType, format);
    }

    public String format(int widgetType, BridgeData<?, ?> bridgeData) {
        if (bridgeData == null) {
            return "";
        }
        // A type with no format gets "%s", which drops the unit. A missing slot (null data) is
        // drawn as empty text.
        return String.format(Locale.US, mFormats.get(widgetType, "%s"), bridgeData.getValueText(), bridgeData.getUnit());
    }
}

/*
 * Keeps the distance in metres and draws it in kilometres or miles with one decimal, followed by
 * the matching unit.
 */
package fr.beldelin.wear.watch.framework.bridge;

import java.util.Locale;

/**
 * The distance moved today, in metres, drawn in kilometres or miles.
 */
public class BridgeDistance extends BridgeData<Integer, String> {

    public static final int UNIT_KM = 0;
    public static final int UNIT_MILES = 1;

    /**
     * Any unit other than UNIT_MILES is drawn as kilometres.
     */
    private int mUnit = UNIT_KM;

    public BridgeDistance(int metres, String data) {
        super(metres, data);
    }

    public void setUnit(int unit) {
        mUnit = unit;
    }

    @Override
    public String getValueText() {
        if (!isSynched()) {
            return "--";
        }
        // For example, 5000 m gives "5.0" in km, and in miles 5000 / 1609.344 ≈ 3.107 gives "3.1".
        return String.format(Locale.US, "%.1f", mValue / (mUnit == UNIT_MILES ? 1609.344f : 1000f));
    }

    @Override
    public String getUnit() {
        return mUnit == UNIT_MILES ? "mi" : "km";
    }
}

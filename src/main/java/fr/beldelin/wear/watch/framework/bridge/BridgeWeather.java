package fr.beldelin.wear.watch.framework.bridge;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The weather: the value is the temperature in degrees Celsius, the data is
 * "temperature in tenths * 1000 + condition code" (OpenWeatherMap's code), the sign on the whole.
 */
public class BridgeWeather extends BridgeData<Float, String> {

    public static final int UNIT_CELSIUS = 0;
    public static final int UNIT_FAHRENHEIT = 1;

    private int mUnit = UNIT_CELSIUS;
    private TypedArray mBitmapArray;

    public BridgeWeather(float temperature) {
        this(temperature, "");
    }

    public BridgeWeather(float temperature, String data) {
        super(temperature, data);
    }

    public void setUnit(int unit) {
        mUnit = unit;
    }

    /**
     * Sets the icons by condition group (see {@link #getIconIndex(int)}).
     */
    public void setBitmapArray(TypedArray bitmapArray) {
        mBitmapArray = bitmapArray;
    }

    /**
     * Returns the condition code held in the data, -1 without data.
     */
    public int getCondition() {
        try {
            // abs before % 1000 yields the code whatever the sign. For example, "-52500" (-5.2
            // degrees, code 500) gives 500. Empty or null data gives -1.
            return Math.abs(Integer.parseInt(mData)) % 1000;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Index of a condition's icon: 2xx thunderstorm 0, 3xx drizzle 1, 5xx rain 3, 6xx snow 4,
     * 7xx atmosphere 5, 800 clear 6, 801-804 clouds 7.
     */
    public static int getIconIndex(int condition) {
        if (condition == 800) {
            return 6;
        }
        if (condition > 800) {
            return 7;
        }
        // Codes below 800 map by hundreds: 521 gives 3 and 701 gives 5. Anything under 200 clamps
        // to 0.
        return Math.max(0, Math.min(5, condition / 100 - 2));
    }

    @Override
    public Bitmap getBitmap() {
        int condition = getCondition();
        if (mBitmapArray == null || condition < 0) {
            return null;
        }
        // The array needs an icon at every index up to 7.
        return ((BitmapDrawable) mBitmapArray.getDrawable(getIconIndex(condition))).getBitmap();
    }

    @Override
    public String getValueText() {
        if (!isSynched()) {
            return "--";
        }
        // Converted only for display, so mValue stays in Celsius. For example, 21.5 gives 71 F.
        float temperature = mUnit == UNIT_FAHRENHEIT ? mValue * 9f / 5f + 32f : mValue;
        return String.valueOf(Math.round(temperature));
    }

    @Override
    public String getUnit() {
        return mUnit == UNIT_FAHRENHEIT ? "F" : "C";
    }
}

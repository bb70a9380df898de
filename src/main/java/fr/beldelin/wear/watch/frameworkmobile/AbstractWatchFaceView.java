package fr.beldelin.wear.watch.frameworkmobile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeData;
import fr.beldelin.wear.watch.framework.bridge.BridgeDistance;
import fr.beldelin.wear.watch.framework.bridge.BridgeValue;
import fr.beldelin.wear.watch.framework.bridge.BridgeWeather;
import fr.beldelin.wear.watch.framework.bridge.BridgeWeekOfYear;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.preset.Preset;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;

/**
 * Watch face basic class implementation (common functions).
 */
public abstract class AbstractWatchFaceView
    implements IInteractiveAreaUser
{
    private static final String TAG = "AbstractWatchFaceView";
    /** Shared context (service or activity) - painters will use this context */
    protected Context mContext;
    /** Bridge data used to manage watch face configuration */
    protected BridgeConfig mConfig;
    /** Ambient mode param */
    protected BridgeValue<Boolean> mAmbientMode;
    /** Data ready param */
    protected BridgeValue<Boolean> mDataReady;

    /** Mobile battery level */
    protected BridgeBattery mBatteryMobileLevel;
    /** Watch battery level */
    protected BridgeBattery mBatteryWatchLevel;
    /** Weather data bridge manager */
    protected BridgeWeather mWeather;
    /** Watch complication data bridge manager */
    protected BridgeData<Integer, String> mFakeComplication;
    /** Gmail unread data bridge manager */
    protected BridgeData<Integer, String> mGmailUnread;
    /** Coffee data bridge manager */
    protected BridgeData<Integer, String> mCoffee;
    /** Water data bridge manager */
    protected BridgeData<Integer, String> mWater;
    /** Steps total data bridge manager */
    protected BridgeData<Integer, String> mStepsTotal;
    /** Total daily calories data bridge manager */
    protected BridgeData<Integer, String> mCalories;
    /** Moved distance data bridge manager */
    protected BridgeDistance mDistance;
    /** Week of year data bridge manager */
    protected BridgeWeekOfYear mWeekOfYear;
    /** Heartbeat data bidge manager */
    protected BridgeData<Integer, String> mHeartBeat;
    /**
     * Scale factor returned by the painter for the current surface.
     */
    protected float mScale = 0f;
    /**
     * Vertical translate offset used on square only to align content on square-phone.
     */
    private int mTranslateOffset = 0;
    /** If true, this watch face has already been initialized */
    private boolean mInitialized = false;

    /** If true, this view is drawn as a home screen widget */
    protected boolean mIsWidget;

    /** Painter */
    protected AbstractWatchFacePainter mPainter;

    /**
     * Public constructor used by reflection.
     * @param context
     */
    public AbstractWatchFaceView(Context context, Boolean isWidget) {
        // Widget mode starts from neutral values and leaves them unsynched until refreshData()
        // feeds real ones; preview mode uses fixed fake values marked synched so every slot draws
        // at once.
        mIsWidget = isWidget;
        mContext = context;
        mConfig = new BridgeConfig();
        mAmbientMode = new BridgeValue<>(false);
        mDataReady = new BridgeValue<>(true);
        // Both batteries start at 50 in either mode; only preview marks them synched at
        // construction.
        mBatteryMobileLevel = new BridgeBattery(50);
        mBatteryWatchLevel = new BridgeBattery(50);

        if(this.mIsWidget) {
            mWeather = new BridgeWeather(0f);
            mFakeComplication = new BridgeData<>(-1, "");
            mGmailUnread = new BridgeData<>(0, "");
            mCoffee = new BridgeData<>(0, "");
            mWater = new BridgeData<>(0, "");
            mStepsTotal = new BridgeData<>(0, "");
            mCalories = new BridgeData<>(0, "");
            mDistance = new BridgeDistance(0, "");
            mWeekOfYear = new BridgeWeekOfYear(0, "");
            mHeartBeat = new BridgeData<>(0, "");
        } else {
            // Fake data - used only in preview mode
            mWeather = new BridgeWeather(22f, "220801");
            mFakeComplication = new BridgeData<>(-1, "");
            mGmailUnread = new BridgeData<>(5, "");
            mCoffee = new BridgeData<>(6, "");
            mWater = new BridgeData<>(9, "");
            mStepsTotal = new BridgeData<>(2567, "");
            mCalories = new BridgeData<>(865, "");
            mDistance = new BridgeDistance(2045, "");
            mWeekOfYear = new BridgeWeekOfYear(2045, "");
            mHeartBeat = new BridgeData<>(79, "");

            mBatteryMobileLevel.setSynched();
            mBatteryWatchLevel.setSynched();
            mWeather.setSynched();
            mGmailUnread.setSynched();
            mCoffee.setSynched();
            mWater.setSynched();
            mStepsTotal.setSynched();
            mCalories.setSynched();
            mDistance.setSynched();
            mHeartBeat.setSynched();
        }

        // These two are synched in both modes, so they draw immediately even in a widget that has
        // never been refreshed.
        mFakeComplication.setSynched();
        mWeekOfYear.setSynched();

        // Create painter
        mPainter = createPainter();
        // createPainter() runs from this constructor, so subclass fields are still unassigned
        // while it executes; it must not rely on them.
        mPainter.setBridgeAmbientMode(mAmbientMode);
        mPainter.setBridgeDataReady(mDataReady);
    }

    /**
     * Static constructor.
     * @param context
     * @param isWidget
     * @return
     */
    public static AbstractWatchFaceView create(Context context, boolean isWidget) {
        AbstractWatchFaceView watchFace = null;
        // Boolean.class, not boolean.class: the constructor must declare a boxed Boolean to be
        // found, and the boolean argument is autoboxed by newInstance.
        Class<?> ARGS[] = { Context.class, Boolean.class };
        try {
            Class<?> watchFaceClass = AbstractMobileApplication.getInstance().getWatchFaceViewClass();
            watchFace = (AbstractWatchFaceView)watchFaceClass.getConstructor(ARGS).newInstance(context, isWidget);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "create: Unable to create WatchFaceView", e);
        }
        // Returns null when the class lookup or construction fails; callers have to check for it.
        return watchFace;
    }

    /**
     * Draws the watch face on the given canvas.
     */
    public void drawStuff(Canvas canvas) {

        // The offset is 0 on a square surface and negative when the surface is wider than tall, in
        // which case the content shifts up.
        if (mTranslateOffset != 0) {
            // Translate the canvas coordinates of the square because the surface view
            // should be (h * h) but is forced to (h * w) by the design.
            canvas.translate(0, mTranslateOffset);
        }

        mPainter.draw(canvas);
    }

    @Override
    public void computeWatchFaceStyle() {

    }

    /**
     * Allocates the painter.
     * @return
     */
    protected abstract AbstractWatchFacePainter createPainter();

    /**
     * Prepares painter and resources for the new surface size.
     */
    public void onSurfaceChanged(int width, int height) {

        Logger.d(TAG, "onSurfaceChanged: width=" + width + "height=" + height);

        // Try to generate a square bitmap that fits completely
        // into the round area

        // Need tranlation to correctly draw for square phone
        mTranslateOffset = (height - width) / 2;

        // The painter is always sized as a width-by-width square and always treated as round,
        // whatever the real surface shape; the returned scale is then applied to the battery
        // icons.
        mScale = mPainter.onForcedSurfaceChanged(width, width);
        mPainter.needGenerateBackgroundInteractive();
        // The background is flagged for regeneration because the size changed.
        mPainter.setRound(true);

        Resources resources = mContext.getResources();

        // Load and prepare resources
        mWeather.setBitmapInfo(null);

        mBatteryMobileLevel.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources,
                R.drawable.phone, null), mScale);
        mBatteryWatchLevel.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources,
                R.drawable.watch, null), mScale);
        mFakeComplication.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources,
                R.drawable.complication, null));
        mGmailUnread.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources,
                R.drawable.email, null));
        mWater.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources,
                R.drawable.water, null));
        mCoffee.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources,
                R.drawable.caffeine, null));
        mStepsTotal.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources,
                R.drawable.runner, null));
        mCalories.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources,
                R.drawable.calories, null));
        mDistance.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources,
                R.drawable.moveddistance, null));
        mWeekOfYear.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources,
                R.drawable.week, null));
        mHeartBeat.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources,
                R.drawable.heart, null));

        // Weather icons are resolved from this typed array rather than from a single drawable.
        mWeather.setBitmapArray(resources.obtainTypedArray(R.array.weather_icons_array));

        // Set only after every resource above has loaded, so isInitialized() stays false if any
        // cast or lookup throws.
        mInitialized = true;
    }

    /**
     * Refreshes widget data.
     *
     * @param widgetFeeder
     */
    public void refreshData(UpdateWidgetService.WidgetFeeder widgetFeeder) {
        // Any failure leaves the fields updated so far in place, and later fields keep their
        // previous values and synched state.
        try {
            mBatteryMobileLevel.set(Float.valueOf(widgetFeeder.getMobileBattery()));
            mBatteryMobileLevel.setSynched();

            mBatteryWatchLevel.set(Float.valueOf(widgetFeeder.getWatchBattery()));
            mBatteryWatchLevel.setSynched();

            int weatherData = widgetFeeder.getWeatherData();
            mWeather.setData(Integer.toString(weatherData));
            // Temperature in tenths is held above the last three digits
            mWeather.set(weatherData / 1000 / 10f);
            mWeather.setSynched();
        } catch (Exception e) {
            Logger.e(TAG, "refreshData: Something goes wrong...", e);
        }
    }

    /**
     * Applies the configuration provided by the widget feeder.
     */
    public void refreshConfig(UpdateWidgetService.WidgetFeeder widgetFeeder) {

        String presetName = "preview";
        String data = widgetFeeder.getConfigData();
        Preset preset = new Preset();
        // Config data is parsed through a Preset under a fixed name so it can be read back as a
        // DataMap.
        preset.loadFromData(presetName, data);
        DataMap dataMap = preset.getDataMap();
        boolean updateNeeded = false;
        for(String key : dataMap.keySet()) {
            if(!dataMap.containsKey(key)) continue;

            Object value = dataMap.get(key);

            // Only String and Integer values are applied; any other type is skipped silently.
            if(value == null) continue;
            if(value instanceof String) {
                if(updateUiForKeyImpl(key, (String) value)) {
                    updateNeeded = true;
                }
            } else if(value instanceof Integer) {
                if(updateUiForKeyImpl(key, (Integer) value)) {
                    updateNeeded = true;
                }
            }
        }
        // The background is regenerated at most once, after all keys have been applied, rather
        // than once per key.
        if(updateNeeded) {
            mPainter.needGenerateBackgroundInteractive();
        }
    }

    /**
     * Updates ui for the given config key and regenerates background if needed.
     */
    public boolean updateUiForKey(String configKey, String value) {
        // The background is flagged for regeneration only when some handler reports that it
        // consumed the key.
        if(updateUiForKeyImpl(configKey, value)) {
            mPainter.needGenerateBackgroundInteractive();
            return true;
        }
        return false;
    }

    /**
     * Calls back painter and config to handle ui update.
     * @param configKey
     * @param value
     * @return
     */
    private boolean updateUiForKeyImpl(String configKey, String value) {
        // The painter has first say; the config only sees keys the painter did not handle.
        if(mPainter.updateUiForKey(this, configKey, value)) {
            return true;
        }
        return mConfig.updateUiForKey(configKey, value);
    }

    /**
     * Updates ui for the given config key and regenerates background if needed.
     */
    public boolean updateUiForKey(String configKey, int value) {
        if(updateUiForKeyImpl(configKey, value)) {
            mPainter.needGenerateBackgroundInteractive();
            return true;
        }
        return false;
    }

    /**
     * Calls back painter and config to handle ui update.
     *
     * @param configKey
     * @param value
     * @return
     */
    protected boolean updateUiForKeyImpl(String configKey, int value) {
        if(mPainter.updateUiForKey(this, configKey, value)) {
            return true;
        }

        // Unit keys are handled here only after the painter declines them; any other key falls
        // through to the config, whose result decides the return value.
        switch(configKey) {
            case "WEATHER_UNIT":
                mWeather.setUnit(value);
                break;
            case "DISTANCE_UNIT":
                mDistance.setUnit(value);
                break;
            default:
                return mConfig.updateUiForKey(configKey, value);
        }

        return true;
    }

    /**
     *
     * @param widgetType
     * @return
     */
    @Override
    public BridgeData<?, ?> getBridgeFromWidgetType(int widgetType) {
        // Widget type codes map to bridges; unlisted codes return null, so callers must handle
        // null.
        BridgeData<?, ?> bridgeData;
        switch(widgetType) {
            case BaseConfig.WIDGET_TYPE_MOBILE:
                bridgeData = mBatteryMobileLevel;
                break;
            case BaseConfig.WIDGET_TYPE_WATCH:
                bridgeData = mBatteryWatchLevel;
                break;
            case BaseConfig.WIDGET_TYPE_WEATHER:
                bridgeData = mWeather;
                break;
            case BaseConfig.WIDGET_TYPE_GMAIL:
                bridgeData = mGmailUnread;
                break;
            case BaseConfig.WIDGET_TYPE_COMPLICATION:
                bridgeData = mFakeComplication;
                break;
            case BaseConfig.WIDGET_TYPE_WATER:
                bridgeData = mWater;
                break;
            case BaseConfig.WIDGET_TYPE_COFFEE:
                bridgeData = mCoffee;
                break;
            case BaseConfig.WIDGET_TYPE_RUNNER:
                bridgeData = mStepsTotal;
                break;
            case BaseConfig.WIDGET_TYPE_CALORIES:
                bridgeData = mCalories;
                break;
            case BaseConfig.WIDGET_TYPE_DISTANCE:
                bridgeData = mDistance;
                break;
            case BaseConfig.WIDGET_TYPE_WEEK_OF_YEAR:
                bridgeData = mWeekOfYear;
                break;
            case BaseConfig.WIDGET_TYPE_HEART:
                bridgeData = mHeartBeat;
                break;
            default:
                bridgeData = null;
                break;
        }
        return bridgeData;
    }

    /**
     * Returns true once resources have been loaded.
     */
    public boolean isInitialized() {
        // True only after onSurfaceChanged has loaded the resources; it is never reset to false.
        return mInitialized;
    }
}

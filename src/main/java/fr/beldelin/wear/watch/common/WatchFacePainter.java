/*
 * Draws an analog and digital watch face onto Android canvases, laid out on a 600-unit-wide grid
 * that mScale maps to the real surface width. The constructor loads the source bitmaps, fonts and
 * paints and creates the touch areas. changeSurface and setRound then scale the bitmaps and place
 * those areas for the current size and shape. drawNow paints each frame over a full-size
 * background bitmap that generateBackground builds lazily and caches until a needGenerate call
 * drops it. Colour settings arrive through updateUiForKey, and updateForAmbientMode switches the
 * paints between ambient and interactive looks; an ambient setting of 2 makes ambient frames draw
 * almost like interactive ones.
 */
package fr.beldelin.wear.watch.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaLocker;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaToggle;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.Utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Class implementing all abstract features of {@link AbstractWatchFacePainter} class for this watchface.
 */
public class WatchFacePainter extends AbstractWatchFacePainter {

    private static final String TAG = "WatchFacePainter";

    /**
     * Passed, together with WIDGET_FULL_PICTURE_SIZE, as the last two arguments of each
     * complication's setAreaParameters in changeSurface; unlike positions, they are not multiplied
     * by mScale here.
     */
    public static final float WIDGET_RANGE_COMPLICATION_SIZE = 53.0f;
    public static final float WIDGET_FULL_PICTURE_SIZE       = 70.0f;
    /**
     * Size handed to every setAreaParameters call, always alongside mScale.
     */
    public static final int TOUCH_AREA_SIZE                  = 40;
    public static final float ICON_FACTOR                    = 0.5f;
    /**
     * Dial numbers passed to newComplication for the left, centre and right complications.
     */
    public static final int LEFT_DIAL_COMPLICATION = 0;
    public static final int CENTER_DIAL_COMPLICATION = 1;
    public static final int RIGHT_DIAL_COMPLICATION = 2;

    /**
     * Index into the bg_arrays resource used for the main background image; it starts at 8 and
     * changes only through the BACKGROUND_IDX key.
     */
    private int mBgIdx = 8;
    /**
     * Set when the background index changes; generateBackground then recycles the old scaled
     * background and reloads it from the new index.
     */
    private boolean mNeedRecycleBg = false;

    // Touchable components
    public InteractiveAreaWidget mWBatteryWatch;
    /**
     * Both battery widgets carry a BridgeBattery as bridge data; the constructor hands each one a
     * bitmap array, and drawNow casts back to read the current battery picture.
     */
    public InteractiveAreaWidget mWBatteryMobile;
    /**
     * The three complications sit in a row at y=205 and are drawn only once mDataReady is set.
     */
    public InteractiveAreaWidget mWidgetLeft;
    public InteractiveAreaWidget mWidgetCenter;
    public InteractiveAreaWidget mWidgetRight;
    /**
     * The four corner shortcuts get their touch areas in setRound, because the corner positions
     * depend on the face shape, and are drawn as rotated text in drawNow.
     */
    public InteractiveAreaShortcut mShortcutTLeft;
    public InteractiveAreaShortcut mShortcutTRight;
    public InteractiveAreaShortcut mShortcutBLeft;
    public InteractiveAreaShortcut mShortcutBRight;
    /**
     * Touch area over the exact face centre; while it is set, drawNow leaves out the hands.
     */
    public InteractiveAreaToggle mToggle;
    /**
     * Touch area at the top centre (y=130 units), drawn only when the locker setting is on.
     */
    public InteractiveAreaLocker mLocker;

    // Specific watchface featured
    private Bitmap mHoursBitmap;
    /**
     * Unscaled source bitmaps loaded once in the constructor; the "A" variants are the hands used
     * in ambient mode, and the "Sh" variants are shadows drawn offset beneath the interactive
     * hands.
     */
    private Bitmap mMinutesBitmap;
    private Bitmap mHoursABitmap;
    private Bitmap mMinutesABitmap;
    private Bitmap mSecondsBitmap;
    private Bitmap mHoursShBitmap;
    private Bitmap mMinutesShBitmap;
    private Bitmap mSecondsShBitmap;
    private Bitmap mSecondsABitmap;
    private Bitmap mSeconds2Bitmap;
    private Bitmap mBgBitmap;
    private Bitmap mBgTimeBitmap;

    /**
     * Scaled copies of the hand and time-panel bitmaps, rebuilt by changeSurface each time the
     * surface size changes.
     */
    private Bitmap mHoursScaledBitmap;
    private Bitmap mHoursAScaledBitmap;
    private Bitmap mHoursShScaledBitmap;
    private Bitmap mMinutesScaledBitmap;
    private Bitmap mMinutesAScaledBitmap;
    private Bitmap mMinutesShScaledBitmap;
    private Bitmap mSecondsScaledBitmap;
    private Bitmap mSecondsShScaledBitmap;
    private Bitmap mSecondsAScaledBitmap;
    private Bitmap mSeconds2ScaledBitmap;
    private Bitmap mBgScaledBitmap;
    private Bitmap mBgTimeScaledBitmap;
    /**
     * Shape-dependent scaled bitmaps, rebuilt by setRound because round and square faces use
     * different overlay, ambient and digital-panel drawables.
     */
    private Bitmap mBg2ScaledBitmap;
    private Bitmap mBgAmbScaledBitmap;
    private Bitmap mTwelveOffBgScaledBitmap;
    private Bitmap mTwelveBgScaledBitmap;
    private Bitmap mBgDigitScaledBitmap;
    private Bitmap mBattMOverlayScaledBitmap;
    private Bitmap mBattWOverlayScaledBitmap;

    /**
     * Cached full-size backgrounds, one per mode. Both fields are private, so they are cleared
     * only by the two needGenerate methods and refilled only by drawNow.
     */
    private Bitmap mGenBgAmbient;
    private Bitmap mGenBgInteractive;

    // Colors for all items in the watch face that change in ambient mode.
    private int mInteractiveColor;
    /**
     * Tints the seconds hand through mNeedlesSecPaint and colours the big hour marks, unless an
     * ambient frame replaces it with mAmbientColor.
     */
    private int mElementsColor;
    /**
     * White means no blend; any other value becomes an OVERLAY colour filter on the main
     * background (see setBgBlenderColor).
     */
    private int mInteractiveBlendBgColor;
    /**
     * Base colour for almost all text, battery and complication paints in interactive mode.
     */
    private int mDigitalTextColor;

    /**
     * Pair handed to every complication's display call; the uncoloured one keeps the same RGB with
     * a reduced alpha.
     */
    private Paint mTickColoredBattBigPaint;
    private Paint mTickUnColoredBattBigPaint;

    private Typeface test_font;
    private Typeface test_fontdigital;
    private Typeface test_fontDate2;

    /**
     * Its colour is never set here, so generateBackground fills the surface with Paint's default
     * opaque black before layering bitmaps.
     */
    private Paint mBackgroundPaint;
    private Paint mBlenderBgPaint;
    private Paint mNeedlesPaint;
    private Paint mNeedlesSecPaint;
    /**
     * Tints the digital panel bitmap with mInteractiveColor; setBgColor drops the filter in
     * ambient frames.
     */
    private Paint mBackgroundDigitalPaint;
    private Paint mTickSmallPaint;
    private Paint mTickVerySmallPaint;
    private Paint mTickBigPaint;
    private Paint mWidgetTextPaint;
    private Paint mTextBatteryPaint;
    private Paint mDigitalHourPaint;
    /**
     * Draws the AM/PM labels in mInteractiveColor, so they match the tinted digital panel.
     */
    private Paint mTwelveTipsPaint;
    private Paint mWidgetPicPaint;
    private Paint mBattPicPaint;
    private Paint mDatePaint;
    private Paint mDate2Paint;
    private Paint mTzPaint;
    private Paint mTitlePaint;
    private Paint mSecondTitlePaint;
    private Paint mShortcutPaint;
    /**
     * Draws the lit seconds dashes in drawNow; mSecondSubPaint draws the dim track beneath them in
     * the background.
     */
    private Paint mSecondPaint;
    private Paint mSecondBarPaint;
    private Paint mTitleBarPaint;
    /**
     * Faint variant used for the seconds track and the corner shortcut frames.
     */
    private Paint mSecondSubPaint;

/* -------------------------------------------------- */
/* Constructor                                        */
/* -------------------------------------------------- */

    public WatchFacePainter(Context context, IInteractiveAreaUser watchFacePitoyableBridge, PathGiver customPathGiver, BridgeConfig config, boolean widget)
    {
        // The base constructor runs first because mContext, mConfig and mWidgetFormatter used
        // below come from it.
        super(context,config,widget);

        // Complication text formatters
        mWidgetFormatter.addFormatter(BaseConfig.WIDGET_TYPE_MOBILE,"%s");
        mWidgetFormatter.addFormatter(BaseConfig.WIDGET_TYPE_WATCH,"%s");
        // Weather and distance values take two string arguments, the weather one placing a degree
        // sign between them; battery values print a single string.
        mWidgetFormatter.addFormatter(BaseConfig.WIDGET_TYPE_WEATHER,"%s°%s");
        mWidgetFormatter.addFormatter(BaseConfig.WIDGET_TYPE_DISTANCE,"%s%s");

        // Initialize bitmaps
        Resources mResources = mContext.getResources();
        // These temporaries are reused for several resources; every getDrawable result is cast to
        // BitmapDrawable, so each resource must be a bitmap drawable or the cast throws.
        Drawable sTempHours;
        Drawable sTempMinutes;
        Drawable sTempHoursA;
        Drawable sTempMinutesA;
        Drawable sSeconds;

        sTempHoursA = mResources.getDrawable(R.drawable.hour1a);
        mHoursABitmap = ((BitmapDrawable) sTempHoursA).getBitmap();

        sTempMinutesA = mResources.getDrawable(R.drawable.minute1a);
        mMinutesABitmap = ((BitmapDrawable) sTempMinutesA).getBitmap();

        sTempHours = mResources.getDrawable(R.drawable.hour1sh);
        mHoursShBitmap = ((BitmapDrawable) sTempHours).getBitmap();

        sTempMinutes = mResources.getDrawable(R.drawable.minute1sh);
        mMinutesShBitmap = ((BitmapDrawable) sTempMinutes).getBitmap();

        sSeconds = mResources.getDrawable(R.drawable.secondssh);
        mSecondsShBitmap = ((BitmapDrawable) sSeconds).getBitmap();

        sTempHours = mResources.getDrawable(R.drawable.hour1);
        mHoursBitmap = ((BitmapDrawable) sTempHours).getBitmap();

        sTempMinutes = mResources.getDrawable(R.drawable.minute1);
        mMinutesBitmap = ((BitmapDrawable) sTempMinutes).getBitmap();

        sSeconds = mResources.getDrawable(R.drawable.seconds);
        mSecondsBitmap = ((BitmapDrawable) sSeconds).getBitmap();

        sSeconds = mResources.getDrawable(R.drawable.secondsa);
        mSecondsABitmap = ((BitmapDrawable) sSeconds).getBitmap();

        sSeconds = mResources.getDrawable(R.drawable.seconds2);
        mSeconds2Bitmap = ((BitmapDrawable) sSeconds).getBitmap();

        sSeconds = mResources.getDrawable(R.drawable.bg9);
        mBgBitmap = ((BitmapDrawable) sSeconds).getBitmap();

        sSeconds = mResources.getDrawable(R.drawable.bgtime);
        mBgTimeBitmap = ((BitmapDrawable) sSeconds).getBitmap();

        // mAmbientColor belongs to the base class; white here means ambient LightingColorFilters
        // leave white bitmaps white.
        mAmbientColor = Color.WHITE;
        // Default colours from resources; updateUiForKey replaces them with configured values.
        mInteractiveColor = mResources.getColor(R.color.digitalbg);

        mElementsColor = mResources.getColor(R.color.red600_color_widgets_center);
        mInteractiveBlendBgColor= Color.WHITE;
        mDigitalTextColor = mResources.getColor(R.color.digital);

        // Initialize paints
        mTickColoredBattBigPaint = new Paint();
        mTickColoredBattBigPaint.setAntiAlias(true);
        mTickColoredBattBigPaint.setStyle(Paint.Style.STROKE);
        mTickColoredBattBigPaint.setColor(mDigitalTextColor);

        // The copy constructor keeps antialiasing and stroke style. ANDing with 0x88FFFFFF keeps
        // RGB and caps alpha at 0x88, so an opaque colour becomes roughly half transparent.
        mTickUnColoredBattBigPaint = new Paint(mTickColoredBattBigPaint);
        mTickUnColoredBattBigPaint.setColor(mDigitalTextColor & 0x88FFFFFF);

        // The three typefaces are loaded once from assets and shared by the text paints below.
        test_font = Typeface.createFromAsset(mResources.getAssets(), "Teko-SemiBold.ttf");

        test_fontdigital = Typeface.createFromAsset(mResources.getAssets(), "conthrax.ttf");

        test_fontDate2 = Typeface.createFromAsset(mResources.getAssets(),"NeogreyRegular.otf");

        // Paint for generating generic background
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);

        // Paint with filtering enabled for displaying background
        mBlenderBgPaint = new Paint();
        // Bitmap filtering smooths the scaled background when it is drawn.
        mBlenderBgPaint.setFilterBitmap(true);

        mNeedlesPaint= new Paint();
        mNeedlesPaint.setAntiAlias(true);
        mNeedlesPaint.setFilterBitmap(true);

        // A LightingColorFilter with add 0 multiplies each channel by the colour: white pixels of
        // the seconds hand come out in mElementsColor, and black stays black.
        mNeedlesSecPaint= new Paint();
        mNeedlesSecPaint.setAntiAlias(true);
        mNeedlesSecPaint.setFilterBitmap(true);
        // To change elements color
        mNeedlesSecPaint.setColorFilter(new LightingColorFilter(mElementsColor,0));

        mBackgroundDigitalPaint = new Paint();
        mBackgroundDigitalPaint.setFilterBitmap(true);
        // The same multiply trick tints the digital panel with mInteractiveColor.
        mBackgroundDigitalPaint.setColorFilter(new LightingColorFilter(mInteractiveColor,0));

        mTickSmallPaint = new Paint();
        mTickSmallPaint.setColor(Color.LTGRAY);
        mTickSmallPaint.setAntiAlias(true);
        mTickSmallPaint.setStyle(Paint.Style.STROKE);

        mTickVerySmallPaint = new Paint();
        mTickVerySmallPaint.setColor(Color.LTGRAY);
        mTickVerySmallPaint.setAntiAlias(true);
        mTickVerySmallPaint.setStyle(Paint.Style.STROKE);

        mTickBigPaint = new Paint();
        mTickBigPaint.setColor(mElementsColor);
        mTickBigPaint.setAntiAlias(true);
        mTickBigPaint.setStyle(Paint.Style.STROKE);

        mWidgetTextPaint = new Paint();
        mWidgetTextPaint.setStyle(Paint.Style.FILL);
        mWidgetTextPaint.setColor(mDigitalTextColor);
        mWidgetTextPaint.setAntiAlias(true);
        mWidgetTextPaint.setTypeface(test_font);
        mWidgetTextPaint.setTextAlign(Paint.Align.CENTER);

        mTextBatteryPaint = new Paint();
        mTextBatteryPaint.setStyle(Paint.Style.FILL);
        mTextBatteryPaint.setColor(mDigitalTextColor);
        mTextBatteryPaint.setAntiAlias(true);
        mTextBatteryPaint.setTextAlign(Paint.Align.CENTER);
        mTextBatteryPaint.setTypeface(test_font);

        mDigitalHourPaint = new Paint();
        mDigitalHourPaint.setStyle(Paint.Style.FILL);
        mDigitalHourPaint.setColor(mDigitalTextColor);
        mDigitalHourPaint.setAntiAlias(true);
        mDigitalHourPaint.setTextAlign(Paint.Align.CENTER);
        mDigitalHourPaint.setTypeface(test_fontdigital);

        // Copies the digital-hour paint for its font and centre alignment, then swaps the colour.
        mTwelveTipsPaint = new Paint(mDigitalHourPaint);
        mTwelveTipsPaint.setTextAlign(Paint.Align.CENTER);
        mTwelveTipsPaint.setColor(mInteractiveColor);

        // A single filter instance is shared by the widget-picture and battery-picture paints.
        LightingColorFilter colorFilterDigitalText = new LightingColorFilter(mDigitalTextColor,0);

        mWidgetPicPaint = new Paint();
        mWidgetPicPaint.setFilterBitmap(true);
        mWidgetPicPaint.setColorFilter(colorFilterDigitalText);

        mBattPicPaint = new Paint();
        mBattPicPaint.setFilterBitmap(true);
        mBattPicPaint.setColorFilter(colorFilterDigitalText);

        mDatePaint = new Paint();
        mDatePaint.setStyle(Paint.Style.FILL);
        mDatePaint.setColor(mDigitalTextColor);
        mDatePaint.setAntiAlias(true);
        mDatePaint.setTextAlign(Paint.Align.CENTER);
        mDatePaint.setTypeface(test_fontdigital);

        // Date, second-date and timezone paints share one setup and differ only in typeface and
        // text size; changeSurface sets the sizes.
        mDate2Paint = new Paint(mDatePaint);
        mDate2Paint.setTypeface(test_fontDate2);

        mTzPaint = new Paint(mDatePaint);

        mTitlePaint = new Paint();
        mTitlePaint.setStyle(Paint.Style.FILL);
        mTitlePaint.setColor(mDigitalTextColor);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mTitlePaint.setTypeface(test_fontdigital);

        // Left-aligned, because generateBackground computes the starting x of the brand line
        // itself.
        mSecondTitlePaint = new Paint(mTitlePaint);
        mSecondTitlePaint.setTextAlign(Paint.Align.LEFT);
        mSecondTitlePaint.setTypeface(test_fontDate2);

        mShortcutPaint = new Paint(mTitlePaint);

        mSecondPaint = new Paint();
        mSecondPaint.setColor(mDigitalTextColor);
        mSecondPaint.setAntiAlias(true);
        mSecondPaint.setStyle(Paint.Style.FILL);

        mSecondBarPaint = new Paint();
        mSecondBarPaint.setColor(mDigitalTextColor);
        mSecondBarPaint.setAntiAlias(true);
        mSecondBarPaint.setStyle(Paint.Style.FILL);

        mTitleBarPaint = new Paint();
        mTitleBarPaint.setColor(mDigitalTextColor);
        mTitleBarPaint.setAntiAlias(true);
        mTitleBarPaint.setStyle(Paint.Style.FILL);

        // Same colour as the lit dashes, but ANDing with 0x44FFFFFF caps alpha at 0x44, giving the
        // faint track.
        mSecondSubPaint = new Paint(mSecondPaint);
        mSecondSubPaint.setColor(mDigitalTextColor & 0x44FFFFFF);

        // Built through the overridable factory methods below, then given their battery bitmap
        // arrays.
        mWBatteryWatch = newWidget(watchFacePitoyableBridge, "BATT_WATCH", BaseConfig.WIDGET_TYPE_WATCH,customPathGiver);
        ((BridgeBattery)mWBatteryWatch.getBridgeData()).setBitmapArray(mResources.obtainTypedArray(R.array.battw_arrays));

        mWBatteryMobile = newWidget(watchFacePitoyableBridge, "BATT_MOBILE", BaseConfig.WIDGET_TYPE_MOBILE,customPathGiver);
        ((BridgeBattery)mWBatteryMobile.getBridgeData()).setBitmapArray(mResources.obtainTypedArray(R.array.battm_arrays));

        // Only the centre complication has a default type (weather); the side ones start with
        // none.
        mWidgetLeft = newComplication(watchFacePitoyableBridge, "WIDGET_LEFT", BaseConfig.WIDGET_TYPE_NONE,LEFT_DIAL_COMPLICATION,customPathGiver);
        mWidgetCenter = newComplication(watchFacePitoyableBridge, "WIDGET_CENTER", BaseConfig.WIDGET_TYPE_WEATHER,CENTER_DIAL_COMPLICATION,customPathGiver);
        mWidgetRight = newComplication(watchFacePitoyableBridge, "WIDGET_RIGHT", BaseConfig.WIDGET_TYPE_NONE,RIGHT_DIAL_COMPLICATION, customPathGiver);

        // Each shortcut gets a key for its type, a key for its custom value, and a default action.
        mShortcutTLeft = newShortcut("SHORTCUT_TLEFT","CUSTOM_SHORTCUT_VALUE0", BaseConfig.SHORTCUT_FLASHLIGHT);
        mShortcutTRight = newShortcut("SHORTCUT_TRIGHT","CUSTOM_SHORTCUT_VALUE1", BaseConfig.SHORTCUT_TIMER);
        mShortcutBLeft = newShortcut("SHORTCUT_BLEFT","CUSTOM_SHORTCUT_VALUE2", BaseConfig.SHORTCUT_DESKCLOCK);
        mShortcutBRight = newShortcut("SHORTCUT_BRIGHT","CUSTOM_SHORTCUT_VALUE3", BaseConfig.SHORTCUT_STOPWATCH);

        // Toggle and locker are created directly, not through factories, and need no bridge.
        mToggle = new InteractiveAreaToggle(mContext,  "KEY_TOGGLE");
        mLocker = new InteractiveAreaLocker(mContext,  "KEY_LOCKER");
    }



    /**
     * Factory methods used by the constructor; a subclass can override them to build other area
     * objects. Because they run from the constructor, an override executes before the subclass's
     * own fields are initialised.
     */
    protected InteractiveAreaWidget newComplication(IInteractiveAreaUser watchFacePitoyableBridge, String keyName, int defaultMode,int dialNumber,PathGiver customPathGiver) { return new InteractiveAreaWidget(mContext, watchFacePitoyableBridge, keyName, defaultMode,customPathGiver); }
    protected InteractiveAreaWidget newWidget(IInteractiveAreaUser watchFacePitoyableBridge, String keyName, int defaultMode, PathGiver customPathGiver) { return new InteractiveAreaWidget(mContext, watchFacePitoyableBridge, keyName, defaultMode,customPathGiver); }
    protected InteractiveAreaShortcut newShortcut(String keyName, String keyValue, int defaultMode) { return new InteractiveAreaShortcut(mContext, keyName,keyValue, defaultMode); }

    /**
     * Layout coordinates in this class are given for a 600-unit-wide face, so mScale is width/600;
     * for example, a 400-px surface gives 0.667, and the point x=300 lands at 200 px.
     */
    @Override
    protected float getScale() { return (float) mWidth / 600.0f; }

    @Override
    public void changeSurface()
    {
        Resources res = mContext.getResources();

        // Update touchable areas
        mLocker.setAreaParameters(mWidth / 2, mScale * 130.0f, mScale, TOUCH_AREA_SIZE, 0.8f);
        mToggle.setAreaParameters(mWidth / 2, mHeight / 2, mScale, TOUCH_AREA_SIZE, 0.5f);

        // Battery widgets sit left (x=100) and right (x=500) at mid-height, y=300.
        mWBatteryMobile.setAreaParameters(mScale * 500.0f, mScale * 300.0f, mScale, TOUCH_AREA_SIZE, 0.5f);
        mWBatteryWatch.setAreaParameters(mScale * 100.0f, mScale * 300.0f, mScale, TOUCH_AREA_SIZE, 0.5f);

        // Complications are spaced 126 units apart at x=174, 300 and 426, centred on the 300-unit
        // midline.
        mWidgetLeft.setAreaParameters(mScale * 174.0f, mScale * 205.0f, mScale, TOUCH_AREA_SIZE, 0.5f, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);
        mWidgetCenter.setAreaParameters(mScale * 300.0f, mScale * 205.0f, mScale, TOUCH_AREA_SIZE, 0.5f, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);
        mWidgetRight.setAreaParameters(mScale * 426.0f, mScale * 205.0f, mScale, TOUCH_AREA_SIZE, 0.5f, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);

        // Create scaled bitmap
        mHoursScaledBitmap = Bitmap.createScaledBitmap(mHoursBitmap, (int) (mHoursBitmap.getWidth() * mScale), (int) (mHoursBitmap.getHeight() * mScale), true);
        // Each source bitmap is scaled by mScale, with truncation to int; for example, a
        // 200-px-wide hand on a 400-px surface becomes 133 px.
        mHoursAScaledBitmap = Bitmap.createScaledBitmap(mHoursABitmap, (int) (mHoursABitmap.getWidth() * mScale), (int) (mHoursABitmap.getHeight() * mScale), true);
        mHoursShScaledBitmap = Bitmap.createScaledBitmap(mHoursShBitmap, (int) (mHoursShBitmap.getWidth() * mScale), (int) (mHoursShBitmap.getHeight() * mScale), true);
        mMinutesScaledBitmap = Bitmap.createScaledBitmap(mMinutesBitmap, (int) (mMinutesBitmap.getWidth() * mScale), (int) (mMinutesBitmap.getHeight() * mScale), true);
        mMinutesAScaledBitmap = Bitmap.createScaledBitmap(mMinutesABitmap, (int) (mMinutesABitmap.getWidth() * mScale), (int) (mMinutesABitmap.getHeight() * mScale), true);
        mMinutesShScaledBitmap = Bitmap.createScaledBitmap(mMinutesShBitmap, (int) (mMinutesShBitmap.getWidth() * mScale), (int) (mMinutesShBitmap.getHeight() * mScale), true);
        mSecondsScaledBitmap = Bitmap.createScaledBitmap(mSecondsBitmap, (int) (mSecondsBitmap.getWidth() * mScale), (int) (mSecondsBitmap.getHeight() * mScale), true);
        mSecondsShScaledBitmap = Bitmap.createScaledBitmap(mSecondsShBitmap, (int) (mSecondsShBitmap.getWidth() * mScale), (int) (mSecondsShBitmap.getHeight() * mScale), true);
        mSecondsAScaledBitmap = Bitmap.createScaledBitmap(mSecondsABitmap, (int) (mSecondsABitmap.getWidth() * mScale), (int) (mSecondsABitmap.getHeight() * mScale), true);
        mSeconds2ScaledBitmap = Bitmap.createScaledBitmap(mSeconds2Bitmap, (int) (mSeconds2Bitmap.getWidth() * mScale), (int) (mSeconds2Bitmap.getHeight() * mScale), true);
        mBgTimeScaledBitmap = Bitmap.createScaledBitmap(mBgTimeBitmap, (int) (mBgTimeBitmap.getWidth() * mScale), (int) (mBgTimeBitmap.getHeight() * mScale), true);

        // The TypedArray is recycled straight after reading the drawable; mBgIdx must be a valid
        // index into bg_arrays.
        TypedArray mTempBgImageResource = mContext.getResources().obtainTypedArray(R.array.bg_arrays);
        BitmapDrawable mTempBgImage = (BitmapDrawable) mTempBgImageResource.getDrawable(mBgIdx);
        mTempBgImageResource.recycle();
        Bitmap mBgBitmapTemp = mTempBgImage.getBitmap();

        mBgScaledBitmap = Bitmap.createScaledBitmap(mBgBitmapTemp, (int) (mBgBitmapTemp.getWidth() * mScale), (int) (mBgBitmapTemp.getHeight() * mScale), true);

        // For grid size
        mTickBigPaint.setStrokeWidth(4.0f * mScale);

        // For default line
        mTickSmallPaint.setStrokeWidth(2.0f * mScale);

        // For small line
        mTickVerySmallPaint.setStrokeWidth(1.0f * mScale);

        // Battery and seconds strokes are 4 units wide, scaled with the face.
        mTickColoredBattBigPaint.setStrokeWidth(4.0f * mScale);
        mTickUnColoredBattBigPaint.setStrokeWidth(4.0f * mScale);

        mSecondPaint.setStrokeWidth(4.0f * mScale);
        mSecondSubPaint.setStrokeWidth(4.0f * mScale);
        mSecondBarPaint.setStrokeWidth(4.0f * mScale);
        mTitleBarPaint.setStrokeWidth(2.0f * mScale);

        // Text sizes scale with width/320 instead of mScale; for example, a 400-px width gives
        // 1.25, multiplying each dimension resource.
        float mRatioDimen = (float)mWidth/320.0f;
        Logger.d(TAG, "changeSurface: ratio = " + mRatioDimen);

        mTwelveTipsPaint.setTextSize(mRatioDimen*res.getDimension(R.dimen.mTwelveTipsPaint));
        mTextBatteryPaint.setTextSize(mRatioDimen*res.getDimension(R.dimen.mTextBatteryPaint));
        mDigitalHourPaint.setTextSize(mRatioDimen*res.getDimension(R.dimen.mHourPaint));
        mDatePaint.setTextSize(mRatioDimen*res.getDimension(R.dimen.mDatePaint));
        mDate2Paint.setTextSize(mRatioDimen*res.getDimension(R.dimen.mDate2Paint));
        mTzPaint.setTextSize(mRatioDimen*res.getDimension(R.dimen.mTzPaint));
        mWidgetTextPaint.setTextSize(mRatioDimen*res.getDimension(R.dimen.mWidgetTextPaint));
        mTitlePaint.setTextSize(mRatioDimen*res.getDimension(R.dimen.mTitlePaint));
        mSecondTitlePaint.setTextSize(mRatioDimen*res.getDimension(R.dimen.mSecondTitlePaint));
        mShortcutPaint.setTextSize(mRatioDimen*res.getDimension(R.dimen.mShortcutPaint));

    }

/* -------------------------------------------------- */
/* Color updates                                      */
/* -------------------------------------------------- */

    private void setBgBlenderColor()
    {
        // White is treated as "no blend" and clears the filter; any other colour is overlaid on
        // the background bitmap when the interactive background is generated.
        if(mInteractiveBlendBgColor == Color.WHITE)
            mBlenderBgPaint.setColorFilter(null);
        else
            mBlenderBgPaint.setColorFilter(new PorterDuffColorFilter(mInteractiveBlendBgColor, PorterDuff.Mode.OVERLAY));
    }

    /**
     * Called both when the background colour changes and from updateForAmbientMode; the ambient
     * look applies only when the ambient setting is not 2.
     */
    private void setBgColor()
    {
        boolean mInAmbientMode = isInAmbientMode();

        // An ambient setting of 2 keeps the interactive tint even in ambient mode.
        if((mInAmbientMode) && (mConfig.getAmbientFull()!=2))
        {
            mBackgroundDigitalPaint.setColorFilter(null);
            mTwelveTipsPaint.setColor(mAmbientColor);
        }
        else
        {
            LightingColorFilter colorFilter = new LightingColorFilter(mInteractiveColor, 0);
            mBackgroundDigitalPaint.setColorFilter(colorFilter);
            mTwelveTipsPaint.setColor(mInteractiveColor);
        }
    }

    /**
     * Applies the same ambient rule to every text and picture paint. In ambient frames the faint
     * track paint gets plain mAmbientColor, while the uncoloured battery paint still has its alpha
     * capped at 0x88.
     */
    private void setDigitalTextColor()
    {
        boolean mInAmbientMode = isInAmbientMode();
        if((mInAmbientMode) && (mConfig.getAmbientFull()!=2))
        {
            mSecondPaint.setColor(mAmbientColor);
            mSecondBarPaint.setColor(mAmbientColor);
            mTitleBarPaint.setColor(mAmbientColor);
            mSecondSubPaint.setColor(mAmbientColor);
            mDigitalHourPaint.setColor(mAmbientColor);
            mTextBatteryPaint.setColor(mAmbientColor);
            LightingColorFilter colorFilter = new LightingColorFilter(mAmbientColor, 0);
            mBattPicPaint.setColorFilter(colorFilter);

            mWidgetTextPaint.setColor(mAmbientColor);
            mWidgetPicPaint.setColorFilter(colorFilter);
            mTickColoredBattBigPaint.setColor(mAmbientColor);
            mTickUnColoredBattBigPaint.setColor(mAmbientColor & 0x88FFFFFF);
            mDatePaint.setColor(mAmbientColor);
            mDate2Paint.setColor(mAmbientColor);
            mTzPaint.setColor(mAmbientColor);
            mTitlePaint.setColor(mAmbientColor);
            mSecondTitlePaint.setColor(mAmbientColor);
            mShortcutPaint.setColor(mAmbientColor);
        }
        else
        {
            mSecondPaint.setColor(mDigitalTextColor);
            mSecondBarPaint.setColor(mDigitalTextColor);
            mTitleBarPaint.setColor(mDigitalTextColor);
            // Restores the 0x44 alpha cap that the ambient branch removed from the track paint.
            mSecondSubPaint.setColor(mDigitalTextColor & 0x44FFFFFF);
            mDigitalHourPaint.setColor(mDigitalTextColor);
            mTextBatteryPaint.setColor(mDigitalTextColor);


            LightingColorFilter colorFilterDigitalText = new LightingColorFilter(mDigitalTextColor,0);
            mBattPicPaint.setColorFilter(colorFilterDigitalText);
            mWidgetPicPaint.setColorFilter(colorFilterDigitalText);

            mWidgetTextPaint.setColor(mDigitalTextColor);
            mTickColoredBattBigPaint.setColor(mDigitalTextColor);
            mTickUnColoredBattBigPaint.setColor(mDigitalTextColor & 0x88FFFFFF);
            mDatePaint.setColor(mDigitalTextColor);
            mDate2Paint.setColor(mDigitalTextColor);
            mTzPaint.setColor(mDigitalTextColor);
            mTitlePaint.setColor(mDigitalTextColor);
            mSecondTitlePaint.setColor(mDigitalTextColor);
            mShortcutPaint.setColor(mDigitalTextColor);
        }
    }

    /**
     * Switches the big hour marks and the seconds-hand filter between mElementsColor and
     * mAmbientColor, following the same ambient-setting rule.
     */
    private void setElementsColor()
    {
        boolean mInAmbientMode = isInAmbientMode();

        if((mInAmbientMode) && (mConfig.getAmbientFull()!=2))
        {
            mTickBigPaint.setColor(mAmbientColor);
            LightingColorFilter colorFilter = new LightingColorFilter(mAmbientColor, 0);
            mNeedlesSecPaint.setColorFilter(colorFilter);
        }
        else
        {
            LightingColorFilter colorFilterElements = new LightingColorFilter(mElementsColor,0);
            mNeedlesSecPaint.setColorFilter(colorFilterElements);
            mTickBigPaint.setColor(mElementsColor);
        }
    }

    /**
     * Returns true when this class handled the key; any unmatched key goes to the base class, and
     * its result is returned.
     */
    @Override
    public boolean updateUiForKey(IInteractiveAreaUser watchFacePitoyableBridge, String configKey, int configValue)
    {
        // Background image
        if (configKey.equals("BACKGROUND_IDX")) {
            // Only marks the background for reload; the new image appears the next time
            // generateBackground runs.
            if (mBgIdx != configValue) {
                mBgIdx = configValue;
                mNeedRecycleBg = true;
                Logger.d(TAG, "updateUiForKey: Update Bg");
            }
        } else if (configKey.equals("BG_COLOR")) {
            // Each colour branch updates the paints only when the value actually changes, so
            // repeated identical values create no new filters.
            if (configValue != mInteractiveColor) {
                Logger.d(TAG, "updateUiForKey: mInteractiveColor value=" + configValue);
                mInteractiveColor = configValue;

                setBgColor();
            }
        } else if (configKey.equals("DIGIT_TEXT_COLOR")) {
            if (configValue != mDigitalTextColor) {
                Logger.d(TAG, "updateUiForKey: mDigitalTextColor value=" + configValue);
                mDigitalTextColor = configValue;

                setDigitalTextColor();
            }
        } else if (configKey.equals("ELEMENTS_COLOR")) {
            if (configValue != mElementsColor) {
                Logger.d(TAG, "updateUiForKey: mElementsColor value=" + configValue);
                mElementsColor = configValue;

                setElementsColor();
            }
        } else if (configKey.equals("BG_BLEND_COLOR")) {
            if (configValue != mInteractiveBlendBgColor) {
                Logger.d(TAG, "updateUiForKey: mInteractiveBlendBgColor value=" + configValue);
                mInteractiveBlendBgColor = configValue;

                setBgBlenderColor();
            }
        } else if (configKey.equals("SHORTCUT_TLEFT")) {
            // Shortcut changes always ask the bridge to recompute the watch-face style, even when
            // the type is unchanged.
            mShortcutTLeft.setType(configValue);
            watchFacePitoyableBridge.computeWatchFaceStyle();
        } else if (configKey.equals("SHORTCUT_TRIGHT")) {
            mShortcutTRight.setType(configValue);
            watchFacePitoyableBridge.computeWatchFaceStyle();
        } else if (configKey.equals("SHORTCUT_BRIGHT")) {
            mShortcutBRight.setType(configValue);
            watchFacePitoyableBridge.computeWatchFaceStyle();
        } else if (configKey.equals("SHORTCUT_BLEFT")) {
            mShortcutBLeft.setType(configValue);
            watchFacePitoyableBridge.computeWatchFaceStyle();
        } else {
            // Complication keys are handled here only for a non-widget instance; a widget instance
            // sends them to the base class.
            if(!mIsWidget) {
                if (configKey.equals("WIDGET_LEFT"))
                    mWidgetLeft.setType(configValue);
                else if (configKey.equals("WIDGET_CENTER"))
                    mWidgetCenter.setType(configValue);
                else if (configKey.equals("WIDGET_RIGHT"))
                    mWidgetRight.setType(configValue);
                else
                    return super.updateUiForKey(watchFacePitoyableBridge, configKey, configValue);
            }
            else
                return super.updateUiForKey(watchFacePitoyableBridge, configKey, configValue);
        }

        return true;
    }

/* -------------------------------------------------- */
/* Overrides from AbstractWatchFacePainter            */
/* -------------------------------------------------- */

    @Override
    public void updateForAmbientMode(boolean inAmbientMode)
    {
        // The three setters read isInAmbientMode() rather than this argument, so the base class's
        // ambient state must already match inAmbientMode when this is called.
        if(inAmbientMode)
        {
            setElementsColor();
            setDigitalTextColor();
            setBgColor();
            // The AM/PM label colour is forced to ambient after setBgColor, so it stays ambient
            // even when the ambient setting is 2.
            mTwelveTipsPaint.setColor(mAmbientColor);

            mTickSmallPaint.setColor(mAmbientColor);
            mTickVerySmallPaint.setColor(mAmbientColor);

            LightingColorFilter ambientLighting = new LightingColorFilter(mAmbientColor,0);
            // Ambient hands are multiplied by mAmbientColor; the interactive branch removes this
            // filter again.
            mNeedlesPaint.setColorFilter(ambientLighting);

            // On low-bit displays antialiasing is turned off on the listed paints; the interactive
            // branch turns all of them back on.
            if(mLowBitAmbient)
            {
                mTickColoredBattBigPaint.setAntiAlias(false);
                mTickUnColoredBattBigPaint.setAntiAlias(false);
                mTickBigPaint.setAntiAlias(false);
                mBackgroundPaint.setAntiAlias(false);
                mWidgetTextPaint.setAntiAlias(false);
                mWidgetPicPaint.setAntiAlias(false);
                mTwelveTipsPaint.setAntiAlias(false);
                mTextBatteryPaint.setAntiAlias(false);
                mDigitalHourPaint.setAntiAlias(false);
                mDatePaint.setAntiAlias(false);
                mDate2Paint.setAntiAlias(false);
                mTzPaint.setAntiAlias(false);
                mTitlePaint.setAntiAlias(false);
                mSecondTitlePaint.setAntiAlias(false);
                mShortcutPaint.setAntiAlias(false);
                mSecondPaint.setAntiAlias(false);
                mSecondBarPaint.setAntiAlias(false);
                mTitleBarPaint.setAntiAlias(false);
                mSecondSubPaint.setAntiAlias(false);
                mTickSmallPaint.setAntiAlias(false);
                mTickVerySmallPaint.setAntiAlias(false);
            }

        }
        else
        {
            setElementsColor();
            setDigitalTextColor();
            setBgColor();

            // Small tick marks return to light grey, their constructor colour.
            mTickSmallPaint.setColor(Color.LTGRAY);
            mTickVerySmallPaint.setColor(Color.LTGRAY);

            mNeedlesPaint.setColorFilter(null);

            mTickColoredBattBigPaint.setAntiAlias(true);
            mTickUnColoredBattBigPaint.setAntiAlias(true);
            mTickBigPaint.setAntiAlias(true);
            mBackgroundPaint.setAntiAlias(true);
            mWidgetTextPaint.setAntiAlias(true);
            mWidgetPicPaint.setAntiAlias(true);
            mTwelveTipsPaint.setAntiAlias(true);
            mTextBatteryPaint.setAntiAlias(true);
            mDigitalHourPaint.setAntiAlias(true);
            mDatePaint.setAntiAlias(true);
            mDate2Paint.setAntiAlias(true);
            mTzPaint.setAntiAlias(true);
            mTitlePaint.setAntiAlias(true);
            mSecondTitlePaint.setAntiAlias(true);
            mShortcutPaint.setAntiAlias(true);
            mSecondPaint.setAntiAlias(true);
            mSecondBarPaint.setAntiAlias(true);
            mTitleBarPaint.setAntiAlias(true);
            mSecondSubPaint.setAntiAlias(true);
            mTickSmallPaint.setAntiAlias(true);
            mTickVerySmallPaint.setAntiAlias(true);

        }
    }

    @Override
    public void setRound(boolean isRound)
    {
        // The base class runs first; the placement below reads mScale, mWidth and mHeight, so
        // these must already describe the current surface.
        super.setRound(isRound);

        if(isRound)
        {
            // Corner shortcuts are mirrored from the edges: on a round face at 129 units from the
            // sides and 124 from top and bottom; on a square face 99 units from both.
            mShortcutTLeft.setAreaParameters(129.0f*mScale, 124.0f*mScale, mScale, TOUCH_AREA_SIZE, 0.5f);
            mShortcutTRight.setAreaParameters(mWidth-129.0f*mScale, 124.0f*mScale, mScale, TOUCH_AREA_SIZE, 0.5f);
            mShortcutBLeft.setAreaParameters(129.0f*mScale, mHeight-124.0f*mScale, mScale, TOUCH_AREA_SIZE, 0.5f);
            mShortcutBRight.setAreaParameters(mWidth-129.0f*mScale, mHeight-124.0f*mScale, mScale, TOUCH_AREA_SIZE, 0.5f);
        }
        else
        {
            mShortcutTLeft.setAreaParameters(99.0f*mScale, 99.0f*mScale, mScale, TOUCH_AREA_SIZE, 0.5f);
            mShortcutTRight.setAreaParameters(mWidth-99.0f*mScale, 99.0f*mScale, mScale, TOUCH_AREA_SIZE, 0.5f);
            mShortcutBLeft.setAreaParameters(99.0f*mScale, mHeight-99.0f*mScale, mScale, TOUCH_AREA_SIZE, 0.5f);
            mShortcutBRight.setAreaParameters(mWidth-99.0f*mScale, mHeight-99.0f*mScale, mScale, TOUCH_AREA_SIZE, 0.5f);
        }


        Resources res = mContext.getResources();

        Drawable mBg2Drawable;
        Drawable mBgAmbDrawable;
        Drawable mBgDigitalDrawable;
        Drawable mBattBgMDrawable;
        Drawable mBattBgWDrawable;
        Drawable mTwConDrawable;
        Drawable mTwCoffDrawable;

        // Battery and twelve-hour drawables are the same in both branches; only the overlay,
        // ambient background and digital panel differ by shape.
        if (mIsRound) {
            mBg2Drawable = res.getDrawable(R.drawable.bgoverlay);
            mBgAmbDrawable = res.getDrawable(R.drawable.bgambient);
            mBgDigitalDrawable = res.getDrawable(R.drawable.bgdigital);
            mBattBgMDrawable = res.getDrawable(R.drawable.battmbg);
            mBattBgWDrawable = res.getDrawable(R.drawable.battwbg);
            mTwConDrawable = res.getDrawable(R.drawable.twelveon);
            mTwCoffDrawable = res.getDrawable(R.drawable.twelveoff);
        } else {
            mBg2Drawable = res.getDrawable(R.drawable.bgoverlaysq);
            mBgAmbDrawable = res.getDrawable(R.drawable.bgambientsq);
            mBgDigitalDrawable = res.getDrawable(R.drawable.bgdigitalsq);
            mBattBgMDrawable = res.getDrawable(R.drawable.battmbg);
            mBattBgWDrawable = res.getDrawable(R.drawable.battwbg);
            mTwConDrawable = res.getDrawable(R.drawable.twelveon);
            mTwCoffDrawable = res.getDrawable(R.drawable.twelveoff);
        }

        // generateBackground draws these shape-specific bitmaps, so setRound must have run before
        // the first background is generated.
        Bitmap mBg2Bitmap = ((BitmapDrawable) mBg2Drawable).getBitmap();
        mBg2ScaledBitmap = Bitmap.createScaledBitmap(mBg2Bitmap, (int) (mBg2Bitmap.getWidth() * mScale), (int) (mBg2Bitmap.getHeight() * mScale), true);

        Bitmap mBgAmbitmap = ((BitmapDrawable) mBgAmbDrawable).getBitmap();
        mBgAmbScaledBitmap = Bitmap.createScaledBitmap(mBgAmbitmap, (int) (mBgAmbitmap.getWidth() * mScale), (int) (mBgAmbitmap.getHeight() * mScale), true);

        Bitmap mBgDigitalBitmap = ((BitmapDrawable) mBgDigitalDrawable).getBitmap();
        mBgDigitScaledBitmap = Bitmap.createScaledBitmap(mBgDigitalBitmap,(int) (mBgDigitalBitmap.getWidth() * mScale), (int) (mBgDigitalBitmap.getHeight() * mScale), true);

        Bitmap mMBattBitmapW = ((BitmapDrawable) mBattBgWDrawable).getBitmap();
        mBattWOverlayScaledBitmap = Bitmap.createScaledBitmap(mMBattBitmapW, (int) (mMBattBitmapW.getWidth() * mScale), (int) (mMBattBitmapW.getHeight() * mScale), true);

        Bitmap mWBattBitmapM = ((BitmapDrawable) mBattBgMDrawable).getBitmap();
        mBattMOverlayScaledBitmap = Bitmap.createScaledBitmap(mWBattBitmapM, (int) (mWBattBitmapM.getWidth() * mScale), (int) (mWBattBitmapM.getHeight() * mScale), true);

        Bitmap twConBitmap = ((BitmapDrawable) mTwConDrawable).getBitmap();
        mTwelveBgScaledBitmap = Bitmap.createScaledBitmap(twConBitmap, (int) (twConBitmap.getWidth() * mScale), (int) (twConBitmap.getHeight() * mScale), true);

        Bitmap twcOffBitmap = ((BitmapDrawable) mTwCoffDrawable).getBitmap();
        mTwelveOffBgScaledBitmap = Bitmap.createScaledBitmap(twcOffBitmap, (int) (twcOffBitmap.getWidth() * mScale), (int) (twcOffBitmap.getHeight() * mScale), true);

    }

    @Override
    public void needGenerateBackgroundAmbient()
    {
        // Recycles the cached background and nulls it, so the next drawNow rebuilds it with the
        // current settings.
        if(mGenBgAmbient!=null)
        {
            mGenBgAmbient.recycle();
            mGenBgAmbient = null;
        }
    }


    @Override
    public void needGenerateBackgroundInteractive()
    {
        if(mGenBgInteractive!=null)
        {
            mGenBgInteractive.recycle();
            mGenBgInteractive = null;
        }
    }

    /**
     * Draws all visible parts of the complete watchface on the given canvas.<br>
     * Does not manage interactive area. Only draws things.<br>
     * Needles are skipped while mToggle is set.
     *
     * @param canvas The canvas to paint upon.
     */
    @Override
    protected void drawNow(Canvas canvas)
    {
        // Ambient setting values: 2 makes ambient frames draw almost like interactive ones; 0
        // additionally hides battery pictures and complications in ambient mode.
        int mAmbientValue = mConfig.getAmbientFull();
        boolean isInActiveMode = !isInAmbientMode();

        // Interactive frames always use the coloured background; ambient frames use it only when
        // the ambient setting is 2.
        if(isInActiveMode)
        {
            if(mGenBgInteractive == null)
                mGenBgInteractive = generateBackground(true);

            canvas.drawBitmap(mGenBgInteractive,0,0,null);
        }
        else
        {
            if(mGenBgAmbient == null)
                mGenBgAmbient = generateBackground((mAmbientValue == 2));

            canvas.drawBitmap(mGenBgAmbient,0,0,null);
        }


        int mCurrHeight = mHeight;
        int mCurrWidth = mWidth;
        float centerX = mCurrWidth / 2f;
        float centerY = mCurrHeight / 2f;

        int hour = mTime.getHours();
        int minute = mTime.getMinutes();
        int second = mTime.getSeconds();
        int millisecond = mTime.getMilliSeconds();

        String hourDigitalString;

        // With a leading zero, 9:05 prints as "09:05"; without it, "9:05".
        if(mConfig.getLeadingZero())
        {
            hourDigitalString = "%02d:%02d";
        }
        else
        {
            hourDigitalString = "%d:%02d";
        }

        // The date shows in interactive mode, with ambient setting 2, or when the date-in-ambient
        // option is on.
        if(isInActiveMode || mAmbientValue==2 || mConfig.getDateAmb()) {

            // Date or timezone
            float dateOffset;

            if(mConfig.getSecondTimezone() != 0)
            {
                dateOffset = mScale *30;
                Resources resources = mContext.getResources();

                String[] mTimeZones = resources.getStringArray(R.array.timezones);

                // TimeZone.getTimeZone falls back to GMT for an unknown ID, so a bad array entry
                // shows GMT time instead of failing.
                TimeZone mTimeZone = TimeZone.getTimeZone(mTimeZones[mConfig.getSecondTimezone() - 1]);

                Calendar mCurTime = Calendar.getInstance(mTimeZone);

                int mCurHours = mCurTime.get(Calendar.HOUR_OF_DAY);
                int mCurMins =  mCurTime.get(Calendar.MINUTE);

                String mTzString = mTimeZone.getID();
                String[] mTzSplit = mTzString.split("/");

                // The label is the last part of the ID with underscores turned into spaces; for
                // example, "America/New_York" gives "New York".
                String mTzDate = mTzSplit[mTzSplit.length-1].replace("_"," ");

                String mString;

                if(mConfig.getTwelveMode())
                {
                    String mTempString;

                    // Twelve-hour conversion: hour 0 shows 12 AM, 12 shows 12 PM, and 13 shows 1
                    // PM.
                    if(mCurHours == 0)
                        mTempString = String.format(hourDigitalString, 12, mCurMins);
                    else if(mCurHours > 12)
                        mTempString = String.format(hourDigitalString, mCurHours-12, mCurMins);
                    else
                        mTempString = String.format(hourDigitalString, mCurHours, mCurMins);

                    if(mCurHours < 12)
                        mTempString+=" AM";
                    else
                        mTempString+=" PM";

                    mString = mTempString + " - " + mTzDate;
                }
                else
                {
                    mString = String.format(hourDigitalString, mCurHours, mCurMins) + " - " + mTzDate;
                }

                mString =  mString.toUpperCase();

                canvas.drawText(mString, centerX, mScale *445.0f, mTzPaint);

            }
            else
            {
                dateOffset = 0.0f;
            }

            // The day line is drawn at y=457 and the month line at y=488, both moved down by
            // dateOffset when a timezone line is present.
            String mDate = Utils.getWatchDate(mConfig.getSmallDate(), mConfig.getForcedUsDate());
            mDate = mDate.toUpperCase();

            canvas.drawText(mDate, centerX, mScale *457.0f + dateOffset, mDatePaint);

            String mMonth = Utils.getWatchMonth(mConfig.getSmallDate(), mConfig.getEuropeanDate(), mConfig.getForcedUsDate());
            mMonth = mMonth.toUpperCase();
            canvas.drawText(mMonth, centerX, mScale *488.0f +dateOffset, mDate2Paint);
        }

        // The digital time follows the same visibility rule as the date, with its own ambient
        // option.
        if(isInActiveMode || mAmbientValue==2 || mConfig.getDigitalAmb())
        {
            String mString;

            if(mConfig.getTwelveMode())
            {
                if(hour == 0)
                    mString = String.format(hourDigitalString,12, minute);
                else if(hour > 12)
                    mString = String.format(hourDigitalString,hour-12, minute);
                else
                    mString = String.format(hourDigitalString,hour, minute);

                // In ambient mode with a setting other than 2, only the current label is drawn, as
                // text. Otherwise both labels are drawn, with the highlight bitmap placed 24 units
                // left and 21 units above the active one.
                if(!isInActiveMode && mAmbientValue != 2) {
                    if (hour < 12)
                        canvas.drawText("AM", mScale * 230.0f, mScale * 310.0f, mTwelveTipsPaint);
                    else
                        canvas.drawText("PM", mScale * 370.0f, mScale * 310.0f, mTwelveTipsPaint);
                }
                else
                {
                    if(hour < 12)
                        canvas.drawBitmap(mTwelveBgScaledBitmap, mScale * 206.0f, mScale * 289.0f, mBattPicPaint);
                    else
                        canvas.drawBitmap(mTwelveBgScaledBitmap, mScale * 346.0f, mScale * 289.0f, mBattPicPaint);

                    canvas.drawText("AM", mScale * 230.0f, mScale * 310.0f, mTwelveTipsPaint);
                    canvas.drawText("PM", mScale * 370.0f, mScale * 310.0f, mTwelveTipsPaint);
                }

            }
            else
            {
                mString = String.format(hourDigitalString,hour,minute);
            }
            canvas.drawText(mString, centerX, mScale * 390.0f, mDigitalHourPaint);

        }
        // Print seconds dots
        if(mConfig.getDisplaySecondDots() && (isInActiveMode||mAmbientValue==2))
        {
            // Short dashes count seconds within the current ten; for example, second 37 lights 7
            // dashes, and seconds 30 or 40 light all 10. Widgets and ambient frames light none.
            int secondtoDraw;
            if((mIsWidget) || (!isInActiveMode))
            {
                secondtoDraw = 0;
            }
            else
            {
                secondtoDraw = second % 10;
                secondtoDraw = (secondtoDraw == 0) ? 10 : secondtoDraw;
            }

            for(int i = 0;i < secondtoDraw;i++)
            {
                canvas.drawLine(mScale*(133+34*i), mScale*401, mScale*(161+34*i), mScale*401, mSecondPaint);
            }

            int secondtoDraw2;
            if((mIsWidget) || (!isInActiveMode))
            {
                secondtoDraw2 = 0;
            }
            else
            {
                // Long dashes count completed tens; for example, second 37 gives (36)/10=3, second
                // 10 gives 0, and second 0 shows all 5. Integer division already truncates before
                // floor.
                secondtoDraw2 = (second == 0) ? 5 : (int) Math.floor((second-1) / 10);
            }

            for(int i = 0;i < secondtoDraw2;i++)
            {
                canvas.drawLine(mScale*(133+68*i), mScale*409, mScale*(195+68*i), mScale*409, mSecondPaint);
            }
        }

        // The separator bar under the time shows when interactive, with ambient setting 2, or when
        // both date and digital time stay on in ambient mode.
        if((isInActiveMode)||((mConfig.getDateAmb() && mConfig.getDigitalAmb())||(mAmbientValue==2)))
        {
            canvas.drawLine(mScale*133, mScale*417, mScale*467, mScale*417, mSecondBarPaint);
        }

        // The watch battery text is drawn whenever this block runs, but both battery pictures are
        // skipped in ambient mode with setting 0.
        if( (isInActiveMode)||(mAmbientValue == 2)||(mConfig.getBatteryAmb()) )
        {
            if( !mConfig.getHideBattW() ) {
                canvas.drawText(mWBatteryWatch.getAsText(mWidgetFormatter), mScale * 110, mScale * 330, mTextBatteryPaint);

                if ((isInActiveMode) || (mAmbientValue != 0)) {
                    Bitmap mBitmapBatt = ((BridgeBattery) mWBatteryWatch.getBridgeData()).getBitmapBattery();
                    if (mBitmapBatt != null) {
                        canvas.drawBitmap(mBitmapBatt, mScale * 30, mScale * 194, mWidgetPicPaint);
                    }
                }
            }

            if( !mConfig.getHideBattM() ) {

                // The phone battery also waits for mDataReady, since its value comes from the
                // phone.
                if ((mDataReady.get()) && ((isInActiveMode) || (mAmbientValue != 0))) {
                    canvas.drawText(mWBatteryMobile.getAsText(mWidgetFormatter), mScale * 494, mScale * 330, mTextBatteryPaint);
                    Bitmap mBitmapBatt = ((BridgeBattery) mWBatteryMobile.getBridgeData()).getBitmapBattery();
                    if (mBitmapBatt != null) {
                        canvas.drawBitmap(mBitmapBatt, mScale * 465, mScale * 194, mBattPicPaint);
                    }
                }
            }

        }

        // Complications get full colour (the third argument) when interactive or with ambient
        // setting 2, and are hidden in ambient mode with setting 0.
        if(((isInActiveMode) || (mAmbientValue != 0)) && mDataReady.get())
        {
            mWidgetRight.display(canvas, mWidgetFormatter,(isInActiveMode)||(mAmbientValue==2),mWidgetTextPaint,mWidgetPicPaint,mTickUnColoredBattBigPaint,mTickColoredBattBigPaint);
            mWidgetCenter.display(canvas,mWidgetFormatter,(isInActiveMode)||(mAmbientValue==2),mWidgetTextPaint,mWidgetPicPaint,mTickUnColoredBattBigPaint,mTickColoredBattBigPaint);
            mWidgetLeft.display(canvas,mWidgetFormatter,(isInActiveMode)||(mAmbientValue==2),mWidgetTextPaint,mWidgetPicPaint,mTickUnColoredBattBigPaint,mTickColoredBattBigPaint);
        }

        if(!mConfig.getShortcutHide())
        {
            if ((isInActiveMode) || (mAmbientValue == 2)) {

                // Text position of the top shortcuts, and distance down to the bottom ones
                float mRapportShortcutX;
                float mRapportShortcutY;

                // The first value is the text offset from the top for the upper shortcuts; adding
                // the second gives the lower ones: 72 and 537 units on a round face, 23 and 588 on
                // a square one.
                if(mIsRound) {
                    mRapportShortcutX = 72.0f * mScale;
                    mRapportShortcutY = 465.0f * mScale;
                }
                else {
                    mRapportShortcutX = 23.0f * mScale;
                    mRapportShortcutY = 565.0f * mScale;
                }

                // Rotating by -45 aligns the top-left to bottom-right diagonal with the vertical
                // axis; a further 90 (net +45) does the same for top-right to bottom-left.
                canvas.save();
                canvas.rotate(-45, centerX, centerY);
                mShortcutTLeft.displayAsText(canvas, centerX,mRapportShortcutX, mShortcutPaint);
                mShortcutBRight.displayAsText(canvas, centerX,mRapportShortcutX +mRapportShortcutY, mShortcutPaint);
                canvas.rotate(90, centerX, centerY);
                mShortcutTRight.displayAsText(canvas, centerX,mRapportShortcutX, mShortcutPaint);
                mShortcutBLeft.displayAsText(canvas, centerX,mRapportShortcutX + mRapportShortcutY, mShortcutPaint);
                canvas.restore();
            }
        }

        if((mConfig.getLockerActivated()))
            mLocker.display(canvas, mWidgetPicPaint);


        if(mToggle.get())
            return;

        // Interactive hands are drawn when interactive or with ambient setting 2; otherwise the
        // ambient hands branch applies.
        if( (isInActiveMode) || (mAmbientValue == 2) )
        {
            if(mConfig.getNeedles())
            {
                // The hour hand moves 30° per hour plus a share of the minutes, and the minute
                // hand 6° per minute plus a share of the seconds; for example, 3:30:15 gives 105°
                // and 181.5°.
                float mHoursRotation = (float) (hour % 12) * 30.0f + ((float) minute / 60.0f * 30.0f);
                float minutesRotation = (float) minute * 6.0f + ((float) second / 60.0f * 6.0f);


                canvas.save();
                // The shadow is drawn first, shifted 5 units right and down on both pivot and
                // position, so the hand drawn next covers it.
                canvas.rotate(mHoursRotation,centerX+5*mScale,centerY+5*mScale);
                canvas.drawBitmap(mHoursShScaledBitmap,  centerX - (mHoursShScaledBitmap.getWidth() / 2)+5*mScale, centerY - (mHoursShScaledBitmap.getHeight() / 2)+5*mScale, mNeedlesPaint);
                canvas.restore();

                canvas.save();
                canvas.rotate(mHoursRotation, centerX, centerY);
                canvas.drawBitmap(mHoursScaledBitmap,  centerX - (mHoursScaledBitmap.getWidth() / 2), centerY - (mHoursScaledBitmap.getHeight() / 2), mNeedlesPaint);
                canvas.restore();

                canvas.save();
                canvas.rotate(minutesRotation,centerX+5*mScale,centerY+5*mScale);
                canvas.drawBitmap(mMinutesShScaledBitmap,  centerX - (mMinutesShScaledBitmap.getWidth() / 2)+5*mScale, centerY - (mMinutesShScaledBitmap.getHeight() / 2)+5*mScale, mNeedlesPaint);
                canvas.restore();

                canvas.save();
                canvas.rotate(minutesRotation, centerX, centerY);
                canvas.drawBitmap(mMinutesScaledBitmap,  centerX - (mMinutesScaledBitmap.getWidth() / 2), centerY - (mMinutesScaledBitmap.getHeight() / 2), mNeedlesPaint);
                canvas.restore();

                // Display seconds
                if((!mIsWidget) && (isInActiveMode))
                {
                    // With smooth animation the milliseconds add a fraction of the 6° step; for
                    // example, 500 ms adds 3°.
                    float secondRotation = (float) second * 6.0f;
                    if(mConfig.getSmoothAnim())
                        secondRotation+=((float)millisecond * 6.0f)/1000f;

                    canvas.save();
                    canvas.rotate(secondRotation,centerX+5*mScale,centerY+5*mScale);
                    canvas.drawBitmap(mSecondsShScaledBitmap,  centerX+5*mScale - (mSecondsShScaledBitmap.getWidth() / 2), centerY+5*mScale - (mSecondsShScaledBitmap.getHeight() / 2), mNeedlesPaint);
                    canvas.restore();

                    canvas.save();
                    canvas.rotate(secondRotation, centerX, centerY);
                    canvas.drawBitmap(mSecondsScaledBitmap,  centerX - (mSecondsScaledBitmap.getWidth() / 2), centerY - (mSecondsScaledBitmap.getHeight() / 2), mNeedlesSecPaint);
                    canvas.restore();
                }
                else
                {
                    // Widgets and ambient frames show a fixed, unrotated seconds bitmap at the
                    // centre instead of a moving hand.
                    canvas.drawBitmap(mSeconds2ScaledBitmap,  centerX - (mSeconds2ScaledBitmap.getWidth() / 2), centerY - (mSeconds2ScaledBitmap.getHeight() / 2), mNeedlesSecPaint);
                }
            }
        }
        else
        {
            if(mConfig.getNeedlesAmb())
            {
                // Ambient hands use the same angles, but they have no shadows and the seconds
                // bitmap stays unrotated.
                float mHoursRotation = (float) (hour % 12) * 30.0f + ((float) minute / 60.0f * 30.0f);
                float minutesRotation = (float) minute * 6.0f + ((float) second / 60.0f * 6.0f);

                canvas.save();
                canvas.rotate(mHoursRotation, centerX, centerY);
                canvas.drawBitmap(mHoursAScaledBitmap,  centerX - (mHoursAScaledBitmap.getWidth() / 2), centerY - (mHoursAScaledBitmap.getHeight() / 2), mNeedlesPaint);
                canvas.restore();

                canvas.save();
                canvas.rotate(minutesRotation, centerX, centerY);
                canvas.drawBitmap(mMinutesAScaledBitmap,  centerX - (mMinutesAScaledBitmap.getWidth() / 2), centerY - (mMinutesAScaledBitmap.getHeight() / 2), mNeedlesPaint);
                canvas.restore();

                canvas.drawBitmap(mSecondsAScaledBitmap,  centerX - (mSecondsAScaledBitmap.getWidth() / 2), centerY - (mSecondsAScaledBitmap.getHeight() / 2), mNeedlesPaint);
            }
        }
    }


    /**
     * Renders every time-independent layer into a new surface-sized ARGB_8888 bitmap; withColor
     * chooses the full coloured layout over the reduced ambient one.
     */
    private Bitmap generateBackground(boolean withColor) {

        Bitmap returnBitmap;
        Canvas backgroundCanvas;

        int mCurrHeight = mHeight;
        int mCurrWidth = mWidth;
        float centerX = mCurrWidth/2f;

        returnBitmap = Bitmap.createBitmap(mCurrWidth, mCurrHeight, Bitmap.Config.ARGB_8888);

        backgroundCanvas = new Canvas(returnBitmap);

        Logger.d(TAG, "generateBackground: ");

        // Reload background
        if (mNeedRecycleBg) {
            // A pending index change throws away the old scaled background; a null field, after
            // either reset, is then reloaded from bg_arrays at mBgIdx.
            if (mBgScaledBitmap != null)
                mBgScaledBitmap.recycle();
            mBgScaledBitmap = null;
            mNeedRecycleBg = false;
        }

        if (mBgScaledBitmap == null) {
            TypedArray mTempBgImageResource = mContext.getResources().obtainTypedArray(R.array.bg_arrays);
            BitmapDrawable mTempBgImage = (BitmapDrawable) mTempBgImageResource.getDrawable(mBgIdx);
            mTempBgImageResource.recycle();
            Bitmap mBgBitmapTemp = mTempBgImage.getBitmap();

            mBgScaledBitmap = Bitmap.createScaledBitmap(mBgBitmapTemp, (int) (mBgBitmapTemp.getWidth() * mScale), (int) (mBgBitmapTemp.getHeight() * mScale), true);
        }

        // Draw background
        backgroundCanvas.drawRect(0, 0, backgroundCanvas.getWidth(), backgroundCanvas.getHeight(), mBackgroundPaint);

        // drawNow passes withColor=true when the setting is 2, so this reduced ambient layout is
        // used only with ambient setting 0 or 1.
        if((!withColor) && (mConfig.getAmbientFull()!=2))
        {
            if(mConfig.getAmbientDeco())
            {
                backgroundCanvas.drawBitmap(mBgAmbScaledBitmap,0, 0, mWidgetPicPaint);

                // The dotted columns are added only with ambient setting 1, since 0 skips them.
                if(mConfig.getAmbientFull()!=0) {
                    printDeco2(backgroundCanvas);
                }
                printTick(backgroundCanvas, false);
            }

            // Battery frames appear in the ambient background only with ambient setting 1 and the
            // battery-in-ambient option on.
            if((mConfig.getAmbientFull() == 1)&&(mConfig.getBatteryAmb()))
            {
                if( !mConfig.getHideBattM() )
                    backgroundCanvas.drawBitmap(mBattMOverlayScaledBitmap, mScale*465, mScale*194, mBattPicPaint);

                if( !mConfig.getHideBattW() )
                    backgroundCanvas.drawBitmap(mBattWOverlayScaledBitmap, mScale*30, mScale*194, mBattPicPaint);
            }
        }
        else
        {
            // Layer order matters: background, tinted digital panel, battery frames, time panel,
            // corner frames and dots come first, and the overlay bitmap then covers them, before
            // title, ticks and tracks go on top.
            backgroundCanvas.drawBitmap(mBgScaledBitmap,0, 0, mBlenderBgPaint);

            backgroundCanvas.drawBitmap(mBgDigitScaledBitmap, centerX - (mBgDigitScaledBitmap.getWidth() / 2), centerX - (mBgDigitScaledBitmap.getHeight() / 2), mBackgroundDigitalPaint);

            if( !mConfig.getHideBattM() )
                backgroundCanvas.drawBitmap(mBattMOverlayScaledBitmap, mScale*465, mScale*194, mBattPicPaint);
            if( !mConfig.getHideBattW() )
                backgroundCanvas.drawBitmap(mBattWOverlayScaledBitmap, mScale*30, mScale*194, mBattPicPaint);

            backgroundCanvas.drawBitmap(mBgTimeScaledBitmap,mScale*128, mScale*320, mBattPicPaint);

            printDeco(backgroundCanvas);
            printDeco2(backgroundCanvas);

            backgroundCanvas.drawBitmap(mBg2ScaledBitmap,0, 0, null);


            // With both lines, the pair is centred together; for example, a 100-px title and a
            // 60-px brand at centerX 300 put the title centre at 270 and start the brand at 320
            // plus 5 units.
            if(mConfig.getWfName().length()>0) {
                float mTitleSize = Utils.getWidthFromString(mConfig.getWfName(), mTitlePaint);
                float mBySize = 0;

                if(mConfig.getBrandName()) {
                    mBySize = Utils.getWidthFromString("by Lumen", mSecondTitlePaint);
                    backgroundCanvas.drawText("by Lumen", centerX - ((mTitleSize + mBySize) / 2f) + mTitleSize + mScale *5, mScale * 93.0f, mSecondTitlePaint);
                }

                backgroundCanvas.drawText(mConfig.getWfName(), centerX - mBySize/2.0f, mScale * 93.0f, mTitlePaint);

                backgroundCanvas.drawLine(197*mScale, mScale * 104.0f, mScale*403, mScale * 104.0f, mTitleBarPaint);
            }
            else if(mConfig.getBrandName()){
                float mBySize = Utils.getWidthFromString("by Lumen", mSecondTitlePaint);
                backgroundCanvas.drawText("by Lumen", centerX - (mBySize / 2f), mScale * 93.0f, mSecondTitlePaint);

                backgroundCanvas.drawLine(197*mScale, mScale * 104.0f, mScale*403, mScale * 104.0f, mTitleBarPaint);
            }


            printTick(backgroundCanvas,true);

            // Both AM/PM slots get the "off" frame here; drawNow draws the "on" frame over the
            // active one.
            if(mConfig.getTwelveMode())
            {
                backgroundCanvas.drawBitmap(mTwelveOffBgScaledBitmap,mScale*206,mScale*289,mBattPicPaint);
                backgroundCanvas.drawBitmap(mTwelveOffBgScaledBitmap,mScale*346,mScale*289,mBattPicPaint);
            }

            // Dim full track of 10 short and 5 long dashes, at the same coordinates drawNow lights
            // up, spanning 133 to 467 units.
            if(mConfig.getDisplaySecondDots())
            {

                for(int i = 0;i<10;i++)
                {
                    backgroundCanvas.drawLine(mScale*(133+34*i), mScale*401, mScale*(161+34*i), mScale*401, mSecondSubPaint);

                }
                for(int i = 0;i<5;i++)
                {
                    backgroundCanvas.drawLine(mScale*(133+68*i), mScale*409, mScale*(195+68*i), mScale*409, mSecondSubPaint);
                }
            }
        }

        return returnBitmap;
    }

/* -------------------------------------------------- */
/* Custom methods                                     */
/* -------------------------------------------------- */

    private void printDeco(Canvas backgroundCanvas)
    {
        // Corner frames exist only to hold the shortcut labels, so they are skipped when the
        // shortcuts are hidden.
        if(mConfig.getShortcutHide())
            return;

        int mCurrHeight = mHeight;
        int mCurrWidth = mWidth;
        float centerX = mCurrWidth / 2f;
        float centerY = mCurrHeight / 2f;

        float mDecoScaledRadiusY;
        int mDecoRadiusX;
        int mDecoHalfWidth;
        int mDecoRadiusY;

        // Each frame is 140 units wide and 44 tall, with 20×10-unit corner radii; the 44 height is
        // scaled separately below.
        mDecoRadiusX = 20;
        mDecoHalfWidth = 70;
        mDecoRadiusY = 10;
        mDecoScaledRadiusY = mDecoRadiusY*mScale;

        // Height of each shortcut frame
        float mDecoHeight = 44*mScale;

        float mDecoOffset;

        // The frame top sits 36 units below the top edge on round faces, and 15 units above it on
        // square ones.
        if(mIsRound)
        {
            mDecoOffset = 36.0f;
        }
        else {
            mDecoOffset = -15.0f;
        }

        // The float-coordinate drawRoundRect overload needs API 21, so older devices get plain
        // rectangles.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The first frame is drawn after a -45° turn, then each later one after another 90°,
            // giving the top-left, top-right, bottom-right and bottom-left corners in that order.
            backgroundCanvas.save();
            backgroundCanvas.rotate(-45, centerX, centerY);
            backgroundCanvas.drawRoundRect(centerX - mDecoHalfWidth*mScale, mDecoOffset*mScale, centerX + mDecoHalfWidth*mScale, mDecoOffset*mScale + mDecoHeight,mDecoRadiusX*mScale, mDecoScaledRadiusY, mSecondSubPaint);
            backgroundCanvas.rotate(90, centerX, centerY);
            backgroundCanvas.drawRoundRect(centerX - mDecoHalfWidth*mScale, mDecoOffset*mScale, centerX + mDecoHalfWidth*mScale, mDecoOffset*mScale + mDecoHeight,mDecoRadiusX*mScale, mDecoScaledRadiusY, mSecondSubPaint);
            backgroundCanvas.rotate(90, centerX, centerY);
            backgroundCanvas.drawRoundRect(centerX - mDecoHalfWidth*mScale, mDecoOffset*mScale, centerX + mDecoHalfWidth*mScale, mDecoOffset*mScale + mDecoHeight,mDecoRadiusX*mScale, mDecoScaledRadiusY, mSecondSubPaint);
            backgroundCanvas.rotate(90, centerX, centerY);
            backgroundCanvas.drawRoundRect(centerX - mDecoHalfWidth*mScale, mDecoOffset*mScale, centerX + mDecoHalfWidth*mScale, mDecoOffset*mScale + mDecoHeight,mDecoRadiusX*mScale, mDecoScaledRadiusY, mSecondSubPaint);
            backgroundCanvas.restore();
        }
        else
        {
            backgroundCanvas.save();
            backgroundCanvas.rotate(-45, centerX, centerY);
            backgroundCanvas.drawRect(centerX - mDecoHalfWidth*mScale, mDecoOffset*mScale, centerX + mDecoHalfWidth*mScale, mDecoOffset*mScale + mDecoHeight, mSecondSubPaint);
            backgroundCanvas.rotate(90, centerX, centerY);
            backgroundCanvas.drawRect(centerX - mDecoHalfWidth*mScale, mDecoOffset*mScale, centerX + mDecoHalfWidth*mScale, mDecoOffset*mScale + mDecoHeight, mSecondSubPaint);
            backgroundCanvas.rotate(90, centerX, centerY);
            backgroundCanvas.drawRect(centerX - mDecoHalfWidth*mScale, mDecoOffset*mScale, centerX + mDecoHalfWidth*mScale, mDecoOffset*mScale + mDecoHeight, mSecondSubPaint);
            backgroundCanvas.rotate(90, centerX, centerY);
            backgroundCanvas.drawRect(centerX - mDecoHalfWidth*mScale, mDecoOffset*mScale, centerX + mDecoHalfWidth*mScale, mDecoOffset*mScale + mDecoHeight, mSecondSubPaint);
            backgroundCanvas.restore();
        }
    }

    private void printDeco2(Canvas backgroundCanvas)
    {
        // Two columns of 14 dots at x=235 and x=365, spaced 8 units apart from y=152 to y=256.
        for(int i=0;i<14;i++)
        {
            backgroundCanvas.drawPoint(235.0f*mScale, 152.0f*mScale+8.0f*mScale*i,mSecondBarPaint);
            backgroundCanvas.drawPoint(365.0f*mScale, 152.0f*mScale+8.0f*mScale*i, mSecondBarPaint);
        }
    }


    /**
     * big adds the hour marks; the minute and fine ticks are always drawn, for round or square
     * faces.
     */
    private void printTick(Canvas canvas, boolean big) {

        int mCurrHeight = mHeight;
        int mCurrWidth = mWidth;
        float centerX = mCurrWidth / 2f;
        float centerY = mCurrHeight / 2f;
        float innerTickRadius;
        float outerTickRadius;
        int stroke_width;

        if (big)
        {
            // The 12 o'clock mark is 32 units wide; the other eleven marks are 16 wide, each drawn
            // after a further 30° turn.
            canvas.drawLine(centerX - 16 * mScale, mScale*9f, centerX + 16 * mScale, mScale*9f, mTickBigPaint);

            canvas.save();

            // Generate hours stroke
            canvas.rotate(30, centerX, centerY);
            for (int i = 1; i < 12; i++) {
                if (mIsRound) {
                    canvas.drawLine(centerX - 8 * mScale, mScale*9f, centerX + 8 * mScale, mScale*9f, mTickBigPaint);
                } else {
                    // On square faces only 3, 6 and 9 o'clock use the inner position; the other
                    // marks are drawn 36 units above the top edge before rotation, farther from
                    // the centre, so they reach toward the square's edge along those angles.
                    if ((i % 3) == 0)
                        canvas.drawLine(centerX - 8 * mScale, mScale*9f, centerX + 8 * mScale, mScale*9f, mTickBigPaint);
                    else {
                        canvas.drawLine(centerX - 8 * mScale, -36.0f*mScale, centerX + 8 * mScale, -36.0f*mScale, mTickBigPaint);
                    }
                }

                canvas.rotate(30, centerX, centerY);
            }

            canvas.restore();
        }

        // Minute ticks run from 18 to 4 units inside the edge, and fine ticks from 18 to 10 units
        // inside.
        stroke_width = 4;
        innerTickRadius = stroke_width * mScale;
        outerTickRadius = 18 * mScale;

        float y1,y2,y3,y4;

        y1 = (centerY - innerTickRadius);
        y2 = (centerY - outerTickRadius);
        y3 = (centerY - 10 * mScale);
        y4 = (centerY - 18 * mScale);

        if (mIsRound) {
            // 240 steps of 1.5° each: every 4th step is a minute position and every 20th an hour
            // position.
            for (int degTicks = 0; degTicks < 240; degTicks++) {

                double multiplier = 2 * Math.PI / 240;
                // Determine the next degree where we should draw a tick mark.
                float degTickAngle = (float) (degTicks * multiplier);
                // Compute the tick direction for this angle, 12 o'clock being the origin
                float rotatedX = (float) Math.sin(degTickAngle);
                float rotatedY = (float) Math.cos(degTickAngle);
                // Now project the next tick mark onto the rotated watch face canvas. We extend the small tick radius outwards
                // until we reach the long tick radius, essentially getting the end points of the tick mark line.

                if ((degTicks % 4) == 0) {
                    // Minute ticks skip hour positions (multiples of both 4 and 5 are multiples of
                    // 20) and steps 4 and 236 next to 12 o'clock; for example, step 20 (1 o'clock)
                    // is skipped and step 24 is drawn.
                    if ((degTicks!=4 ) && (degTicks!=236) && ((degTicks % 5) != 0)) { // Keep on clean edge

                        float innerX = centerX + rotatedX * y2;
                        float innerY = centerY - rotatedY * y2;

                        float outerX = centerX + rotatedX * y1;
                        float outerY = centerY - rotatedY * y1;

                        canvas.drawLine(innerX, innerY, outerX, outerY, mTickSmallPaint);
                    }
                } else {
                    // Fine ticks stay at least 4 steps (6°) from any hour position; for example,
                    // steps 21–23 and 17–19 are skipped, and 25 is drawn.
                    if ((degTicks > 4) && (degTicks < 236))
                        if( ((degTicks % 20) < 17) && ((degTicks % 20) > 3)) { // Keep on clean edge

                            float innerX = centerX + rotatedX * y4;
                            float innerY = centerY - rotatedY * y4;

                            float outerX = centerX + rotatedX * y3;
                            float outerY = centerY - rotatedY * y3;

                            canvas.drawLine(innerX, innerY, outerX, outerY, mTickVerySmallPaint);
                        }
                }
            }
        } else {

            // Tick index over the full 240 ticks, carried on from one side to the next
            int count = 210;

            // Each pass draws one straight side as if it were the top and then turns the canvas
            // 90° clockwise, so the sides come out top, right, bottom, left.
            canvas.save();
            for(int j=0;j<4;j++) {

                // Steps -30..29 span -45° to 43.5°, so each side takes 60 of the 240 steps, from
                // one corner diagonal to the next.
                for (int degTicks = -30; degTicks < 30; degTicks++) {

                    double multiplier = 2 * Math.PI / 240;
                    // Determine the next degree where we should draw a tick mark.
                    float degTickAngle = (float) (degTicks * multiplier);
                    // Horizontal offset along the straight edge for this angle
                    degTickAngle = (float) Math.tan(degTickAngle);
                    // On a straight edge the tick keeps a fixed height and moves sideways by
                    // tan(angle) times its distance from the centre; for example, step -30 gives
                    // tan(-45°)=-1, putting the tick on the corner diagonal.
                    float rotatedY = degTickAngle;

                    if ((count % 4) == 0) {
                        // The same skip rules as the round face, applied to the carried-over count
                        // so that hour positions match across all four sides.
                        if ((count!=4 ) && (count!=236) && ((count % 5) != 0)) { // Keep on clean edge

                            float innerX = rotatedY * y1;

                            float outerX = rotatedY *y2;

                            canvas.drawLine(innerX + centerX, centerY - y1, outerX + centerX, centerY - y2, mTickSmallPaint);

                        }
                    } else {
                        if ((count > 4) && (count < 236))
                            if (((count % 20) != 0) && ((count % 20) < 17) && ((count % 20) > 3)) { // Keep on clean edge

                                float innerX = rotatedY * y3;

                                float outerX = rotatedY * y4;

                                canvas.drawLine(innerX + centerX, centerY - y3, outerX + centerX, centerY - y4, mTickVerySmallPaint);
                            }
                    }

                    // count wraps 239→0, so the sides start at steps 210, 30, 90 and 150, matching
                    // each side's angle clockwise from 12 o'clock.
                    count++;
                    if(count == 240)
                        count = 0;
                }

                canvas.rotate(90, centerX, centerY);
            }
            canvas.restore();
        }

    }

}

package fr.beldelin.wear.watch.framework;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Calendar;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeValue;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;

/**
 * Base of a face's painter: the surface, the current time, the shared state, and the drawing
 * entry point. A face draws in a design of getScale() units.
 */
public abstract class AbstractWatchFacePainter {

    /**
     * The time being drawn.
     */
    public static class WatchTime {
        private final Calendar mCalendar = Calendar.getInstance();

        public void setToNow() {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
        }

        public int getHours() { return mCalendar.get(Calendar.HOUR_OF_DAY); }
        public int getMinutes() { return mCalendar.get(Calendar.MINUTE); }
        public int getSeconds() { return mCalendar.get(Calendar.SECOND); }
        public int getMilliSeconds() { return mCalendar.get(Calendar.MILLISECOND); }
    }

    protected Context mContext;
    protected BridgeConfig mConfig;
    protected WidgetFormatter mWidgetFormatter = new WidgetFormatter();
    protected int mWidth;
    protected int mHeight;
    protected float mScale = 1f;
    protected boolean mIsRound;
    protected boolean mIsWidget;
    protected int mAmbientColor;
    protected boolean mLowBitAmbient;
    protected final WatchTime mTime = new WatchTime();
    /**
     * Both default to ready and not ambient, so a painter draws normally until the view hands in
     * its shared values.
     */
    protected BridgeValue<Boolean> mDataReady = new BridgeValue<>(true);
    private BridgeValue<Boolean> mAmbientMode = new BridgeValue<>(false);

    public AbstractWatchFacePainter(Context context, BridgeConfig config, boolean widget) {
        mContext = context;
        mConfig = config;
        mIsWidget = widget;
    }

    /**
     * Keeps the view's own instance, so the view's later set calls are seen here without another
     * call.
     */
    public void setBridgeAmbientMode(BridgeValue<Boolean> ambientMode) {
        mAmbientMode = ambientMode;
    }

    public void setBridgeDataReady(BridgeValue<Boolean> dataReady) {
        mDataReady = dataReady;
    }

    public boolean isInAmbientMode() {
        return mAmbientMode.get();
    }

    /**
     * Draws the face at the current time.
     */
    public void draw(Canvas canvas) {
        // The time is read once per frame, so every hand and digit of a frame shows the same
        // instant.
        mTime.setToNow();
        drawNow(canvas);
    }

    /**
     * Sizes the face to the surface and returns its scale.
     */
    public float onForcedSurfaceChanged(int width, int height) {
        // Width and height are stored before getScale and changeSurface run, so both see the new
        // size. changeSurface also sees the new scale.
        mWidth = width;
        mHeight = height;
        mScale = getScale();
        changeSurface();
        return mScale;
    }

    public void setRound(boolean isRound) {
        mIsRound = isRound;
    }

    /**
     * Takes a config key of the face; false when the painter does not handle it.
     */
    public boolean updateUiForKey(IInteractiveAreaUser user, String configKey, int configValue) {
        // Default for a face with no keys of its own. A face overrides only the int or text
        // version it uses.
        return false;
    }

    public boolean updateUiForKey(IInteractiveAreaUser user, String configKey, String configValue) {
        return false;
    }

    protected abstract float getScale();

    public abstract void changeSurface();

    public abstract void updateForAmbientMode(boolean inAmbientMode);

    public abstract void needGenerateBackgroundAmbient();

    public abstract void needGenerateBackgroundInteractive();

    protected abstract void drawNow(Canvas canvas);
}

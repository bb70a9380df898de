package fr.beldelin.wear.watch.framework.bridge;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A battery level in percent, with its icon and the gauge pictures of its level.
 */
public class BridgeBattery extends BridgeData<Float, String> {

    private TypedArray mBitmapArray;
    private float mScale = 1f;
    /**
     * -1 means no gauge is cached. Changing the pictures or the scale resets it so the next call
     * rescales.
     */
    private int mGaugeIndex = -1;
    private Bitmap mGauge;

    public BridgeBattery(float level) {
        super(level, "");
    }

    /**
     * Sets the icon and the scale of the face, which the gauge pictures are drawn at.
     */
    public void setBitmapInfo(BitmapDrawable drawable, float scale) {
        mScale = scale;
        mGaugeIndex = -1;
        // The icon is scaled once here rather than on every draw.
        mBitmap = drawable == null ? null : scale(drawable.getBitmap());
    }

    /**
     * Sets the gauge pictures, from empty to full.
     */
    public void setBitmapArray(TypedArray bitmapArray) {
        mBitmapArray = bitmapArray;
        mGaugeIndex = -1;
    }

    /**
     * Returns the scaled gauge picture of the current level, null without pictures.
     */
    public Bitmap getBitmapBattery() {
        if (mBitmapArray == null || mBitmapArray.length() == 0) {
            return null;
        }
        int last = mBitmapArray.length() - 1;
        // Maps a level of 0-100 to a clamped picture index. With 11 pictures, 47% gives round(4.7)
        // = 5.
        int index = Math.max(0, Math.min(last, Math.round(mValue * last / 100f)));
        if (index != mGaugeIndex) {
            mGauge = scale(((BitmapDrawable) mBitmapArray.getDrawable(index)).getBitmap());
            mGaugeIndex = index;
        }
        return mGauge;
    }

    private Bitmap scale(Bitmap bitmap) {
        // Each side is at least 1 pixel, since createScaledBitmap rejects a zero size.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * mScale)),
                Math.max(1, (int) (bitmap.getHeight() * mScale)), true);
    }

    @Override
    public String getValueText() {
        return isSynched() ? Math.round(mValue) + "%" : "--";
    }
}

package fr.beldelin.wear.watch.framework.bridge;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A value shown in a widget slot of the face, with its raw data, its icon and whether it has been
 * received yet.
 */
public class BridgeData<V, D> extends BridgeValue<V> {

    protected D mData;
    /**
     * Starts false, and no method here clears it. A slot shows "--" until setSynched is called,
     * then shows its value from then on.
     */
    private boolean mSynched = false;
    protected Bitmap mBitmap;

    public BridgeData(V value, D data) {
        super(value);
        mData = data;
    }

    public D getData() {
        return mData;
    }

    public void setData(D data) {
        mData = data;
    }

    public void setSynched() {
        mSynched = true;
    }

    public boolean isSynched() {
        return mSynched;
    }

    public void setBitmapInfo(BitmapDrawable drawable) {
        // The icon is kept at its own size. BridgeBattery's two-argument version scales it.
        mBitmap = drawable == null ? null : drawable.getBitmap();
    }

    /**
     * Returns the icon of the slot, null for none.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Returns the value as drawn, "--" until it has been received.
     */
    public String getValueText() {
        return mSynched ? String.valueOf(mValue) : "--";
    }

    /**
     * Returns the unit drawn after the value.
     */
    public String getUnit() {
        return "";
    }
}

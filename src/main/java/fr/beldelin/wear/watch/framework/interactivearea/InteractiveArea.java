package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;

/**
 * An area of the face, placed at its centre in surface pixels.
 */
public abstract class InteractiveArea {

    protected Context mContext;
    protected String mKeyName;
    protected float mX;
    protected float mY;
    protected float mScale = 1f;
    protected int mTouchSize;
    protected float mIconFactor;

    public InteractiveArea(Context context, String keyName) {
        mContext = context;
        mKeyName = keyName;
    }

    /**
     * Places the area: centre, scale of the face, touch size and icon factor in design units.
     */
    public void setAreaParameters(float x, float y, float scale, int touchSize, float iconFactor) {
        // x and y are in surface pixels. Touch size and icon factor are in design units and are
        // multiplied by the scale when drawn.
        mX = x;
        mY = y;
        mScale = scale;
        mTouchSize = touchSize;
        mIconFactor = iconFactor;
    }
}

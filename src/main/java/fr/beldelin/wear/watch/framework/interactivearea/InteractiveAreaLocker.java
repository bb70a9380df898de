/*
 * Draws the locker icon as a square sized from the area's touch size, icon factor and scale,
 * centred on the area.
 */
package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import fr.beldelin.wear.watch.framework.R;

/**
 * The face's locker, drawn as its icon when the locker is on.
 */
public class InteractiveAreaLocker extends InteractiveArea {

    private Bitmap mIcon;

    public InteractiveAreaLocker(Context context, String keyName) {
        super(context, keyName);
    }

    public void display(Canvas canvas, Paint paint) {
        if (mIcon == null) {
            // The icon is decoded on the first display and kept for later frames.
            mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.locker);
        }
        // With touch size 40, factor 0.5 and scale 2, half is 20, which gives a 40 px square.
        // Before setAreaParameters the touch size is 0, so the square is empty.
        float half = mTouchSize * mIconFactor * mScale / 2f;
        canvas.drawBitmap(mIcon, null, new RectF(mX - half, mY - half, mX + half, mY + half), paint);
    }
}

package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.WidgetFormatter;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeData;

/**
 * A widget slot of the face: shows the data of its widget type, an icon above its text, and a
 * gauge ring for a battery level.
 */
public class InteractiveAreaWidget extends InteractiveArea {

    private final IInteractiveAreaUser mUser;
    private int mType;
    /**
     * Design-unit defaults, used until the seven-argument setAreaParameters is called.
     */
    private float mPictureSize = 70f;
    private float mRangeSize = 53f;

    public InteractiveAreaWidget(Context context, IInteractiveAreaUser user, String keyName, int defaultMode, PathGiver pathGiver) {
        super(context, keyName);
        mUser = user;
        mType = defaultMode;
    }

    /**
     * Places the slot, with the size of its full picture and of its gauge in design units.
     */
    public void setAreaParameters(float x, float y, float scale, int touchSize, float iconFactor, float pictureSize, float rangeSize) {
        setAreaParameters(x, y, scale, touchSize, iconFactor);
        mPictureSize = pictureSize;
        mRangeSize = rangeSize;
    }

    public void setType(int type) {
        mType = type;
    }

    public BridgeData<?, ?> getBridgeData() {
        // Looked up on every call, so a new type or new data shows at the next draw.
        return mUser.getBridgeFromWidgetType(mType);
    }

    public String getAsText(WidgetFormatter formatter) {
        return formatter.format(mType, getBridgeData());
    }

    /**
     * Draws the slot; without colour (ambient) only its text.
     */
    public void display(Canvas canvas, WidgetFormatter formatter, boolean colored, Paint textPaint, Paint picturePaint, Paint unColoredPaint, Paint coloredPaint) {
        BridgeData<?, ?> data = getBridgeData();
        if (data == null) {
            return;
        }
        // Without colour, no icon or ring is drawn.
        if (colored) {
            Bitmap icon = data.getBitmap();
            if (icon != null) {
                // The icon is a square standing on the centre line mY. With 70 × 0.6 × 1 it is 42
                // pixels wide and tall.
                float half = mPictureSize * mIconFactor * mScale / 2f;
                canvas.drawBitmap(icon, null, new RectF(mX - half, mY - 2 * half, mX + half, mY), picturePaint);
            }
            if (data instanceof BridgeBattery) {
                float radius = mRangeSize * mScale;
                RectF ring = new RectF(mX - radius, mY - radius, mX + radius, mY + radius);
                canvas.drawArc(ring, 0, 360, false, unColoredPaint);
                // The full ring is drawn first as the track. The level arc starts at the top
                // (-90°) and runs clockwise 3.6° per percent, so 25% sweeps 90°.
                canvas.drawArc(ring, -90, 3.6f * ((BridgeBattery) data).get(), false, coloredPaint);
            }
        }
        // Drawn in every mode, with its baseline one text size below the centre, under the icon.
        canvas.drawText(getAsText(formatter), mX, mY + textPaint.getTextSize(), textPaint);
    }
}

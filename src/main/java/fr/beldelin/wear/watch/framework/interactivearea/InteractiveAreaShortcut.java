package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.R;

/**
 * A shortcut of the face, shown as the label of its shortcut code (BaseConfig.SHORTCUT_*).
 */
public class InteractiveAreaShortcut extends InteractiveArea {

    private int mType;

    public InteractiveAreaShortcut(Context context, String keyName, String keyValue, int defaultMode) {
        super(context, keyName);
        mType = defaultMode;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Draws the shortcut's label at (x, y); nothing for no shortcut.
     */
    public void displayAsText(Canvas canvas, float x, float y, Paint paint) {
        // Nothing is drawn for SHORTCUT_NONE, whatever the array holds at that index.
        if (mType == BaseConfig.SHORTCUT_NONE) {
            return;
        }
        // The shortcut code must be a valid index into shortcut_arrays.
        String label = mContext.getResources().getStringArray(R.array.shortcut_arrays)[mType];
        canvas.drawText(label.toUpperCase(), x, y, paint);
    }
}

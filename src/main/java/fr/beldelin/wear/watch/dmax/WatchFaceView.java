/*
 * Gives the inherited view its painter. createPainter builds a WatchFacePainter from the inherited
 * context, config and widget flag, passing this view and null as the third argument.
 */
package fr.beldelin.wear.watch.dmax;

import android.content.Context;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.frameworkmobile.AbstractWatchFaceView;

public class WatchFaceView extends AbstractWatchFaceView {
    public WatchFaceView(Context context, Boolean isWidget) {
        super(context, isWidget);
    }

    @Override
    protected AbstractWatchFacePainter createPainter() {
        return new WatchFacePainter(mContext, this, null, mConfig, mIsWidget);
    }
}

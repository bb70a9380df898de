package fr.beldelin.wear.watch.frameworkmobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import fr.beldelin.wear.watch.frameworkmobile.AbstractWatchFaceView;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;

/**
 * The view that UpdateWidgetService lays out and draws into the widget's bitmap: the face in
 * widget mode, sized to the view.
 */
public class WatchFaceWidgetView extends View {

    private final AbstractWatchFaceView mFace;

    public WatchFaceWidgetView(Context context) {
        super(context);
        mFace = AbstractWatchFaceView.create(context, true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || !mFace.isInitialized()) {
            mFace.onSurfaceChanged(right - left, bottom - top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mFace.drawStuff(canvas);
    }

    public void refreshData(UpdateWidgetService.WidgetFeeder widgetFeeder) {
        mFace.refreshData(widgetFeeder);
    }

    public void refreshConfig(UpdateWidgetService.WidgetFeeder widgetFeeder) {
        mFace.refreshConfig(widgetFeeder);
    }
}

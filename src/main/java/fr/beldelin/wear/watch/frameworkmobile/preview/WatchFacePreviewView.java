/*
 * Draws a watch face preview on a SurfaceView by handing all painting to an AbstractWatchFaceView
 * built in init. When the surface reports a size while that delegate is not yet initialized, the
 * delegate gets the width and height and the registered listener is told the preview is ready.
 * Each surface change and each accepted settings update then asks for a redraw. Redraw requests
 * are merged: tryDrawing posts one delayed job and drops further requests until that job has run,
 * locked the surface canvas, let the delegate paint and posted the frame.
 */
package fr.beldelin.wear.watch.frameworkmobile.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractWatchFaceView;

public class WatchFacePreviewView extends SurfaceView {

    private static final String TAG = "WatchFacePreviewView";

    protected AbstractWatchFaceView mPreview;
    private SurfaceHolder holder;
    /**
     * True from the moment a redraw is posted until its job finishes, whether or not the job
     * managed to draw.
     */
    private boolean mTryDrawing = false;
    private OnPreviewReadyListener mListener;

    public WatchFacePreviewView(Context context) {
        this(context, null);
    }

    public WatchFacePreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatchFacePreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor init is skipped, so mPreview and holder stay null and no surface
        // callback is registered.
        if (isInEditMode()) {
            return;
        }
        init();

        Logger.d(TAG, "WatchFacePreviewView: " + holder);
    }

    public void setListener(OnPreviewReadyListener listener) {
        mListener = listener;
    }

    protected void init() {
        // preview l'interface normale
        mPreview = AbstractWatchFaceView.create(getContext(), false);

        holder = getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {

            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.d(TAG, "surfaceDestroyed: " + holder);
            }

            public void surfaceCreated(SurfaceHolder holder) {
                Logger.d(TAG, "surfaceCreated: " + holder);
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logger.d(TAG, "surfaceChanged: " + holder);
                Logger.d(TAG, "surfaceChanged: " + "width=" + width + "height=" + height);
                // The delegate is sized and the listener notified only while isInitialized reports
                // false; in any other case a size change only schedules a redraw.
                if (!mPreview.isInitialized()) {
                    mPreview.onSurfaceChanged(width, height); //width height

                    if (mListener != null) {
                        mListener.onPreviewReady();
                    }
                }
                tryDrawing();
            }
        });
    }

    protected void drawStuff(Canvas canvas) {
        Logger.d(TAG, "drawStuff: " + canvas);

        mPreview.drawStuff(canvas);
    }

    /**
     * Dans le Handler, appel drawStuff quand le SurfaceHolder est dessiné dans le retour du handler
     */
    public void tryDrawing() {

        // A request made while one is pending is dropped, which loses nothing because the pending
        // job reads the delegate's state only when it runs.
        if (mTryDrawing)  {
            return;
        }
        mTryDrawing = true;

        // A Handler built with no argument binds to the calling thread's Looper, so tryDrawing
        // must be called from a thread that has one, such as the UI thread, and the job runs on
        // that thread.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // lockCanvas returns null when the surface is not available; nothing is drawn
                // then, but the flag is still cleared so a later request can try again.
                Canvas canvas = holder.lockCanvas(null);
                if (canvas != null) {
                    drawStuff(canvas);
                    holder.unlockCanvasAndPost(canvas);
                }
                mTryDrawing = false;
            }
        }, 100); // 100 ms delay
    }

    public boolean updateUiForKey(String key, String value) {
        // A redraw is scheduled only when the delegate accepts the key; a false return means the
        // preview was left as it was.
        boolean isOk = mPreview.updateUiForKey(key, value);
        if (isOk) {
            tryDrawing();
            return true;
        }
        return false;
    }


    public boolean updateUiForKey(String key, int value) {
        boolean isOk = mPreview.updateUiForKey(key, value);
        if (isOk) {
            tryDrawing();
            return true;
        }
        return false;
    }

}

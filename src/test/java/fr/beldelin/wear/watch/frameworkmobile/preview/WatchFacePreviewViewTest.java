package fr.beldelin.wear.watch.frameworkmobile.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import fr.beldelin.wear.watch.dmax.WatchFaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFacePreviewViewTest {

    private static int pixel(WatchFacePreviewView preview) {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        preview.drawStuff(new Canvas(bitmap));
        return bitmap.getPixel(200, 93);
    }

    @Test
    public void previewCreatesTheFaceSizesItOnceAndRedrawsOnAKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WatchFacePreviewView preview = new WatchFacePreviewView(activity);
        assertTrue(preview.mPreview instanceof WatchFaceView);
        int[] ready = new int[1];
        preview.setListener(() -> ready[0]++);

        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceChanged(holder, 0, 400, 400);
            callback.surfaceChanged(holder, 0, 400, 400);
        }
        assertEquals(1, ready[0]);
        assertTrue(preview.mPreview.isInitialized());

        assertTrue(preview.updateUiForKey("NEEDLES", 0));
        int before = pixel(preview);
        assertTrue(preview.updateUiForKey("BG_COLOR", Color.RED));
        int after = pixel(preview);
        assertNotEquals(before, after);
        assertTrue(Color.red(after) > Color.blue(after));
        assertTrue(preview.updateUiForKey("DRIVER_NAME", "SPEED"));
        assertFalse("a key of the watch alone", preview.updateUiForKey("VIBRATE", 1));
    }
}

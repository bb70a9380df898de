package fr.beldelin.wear.watch.dmax;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The watch face's service runs on the watch, which is not here: the settings screens use only its
 * class, to name the face to the complication chooser. Nothing is drawn.
 */
public class WatchFaceService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind, because only the class is needed as a name.
        return null;
    }
}

package fr.beldelin.wear.watch.frameworkmobile.data;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.utils.Logger;

import java.nio.ByteBuffer;

/**
 * Sends the phone's battery level to the watch, as a float percentage.
 */
public class BatterySequence extends AbstractDataSequence {

    private static final String TAG = "BatterySequence";

    public BatterySequence(Context context) {
        super(context, TAG);
    }

    @Override
    public void execute() {
        // The battery broadcast is sticky: registering no receiver returns its last value.
        Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            Logger.w(TAG, "execute: no battery status");
            return;
        }
        float percent = 100f * battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        Logger.d(TAG, "execute: battery = " + percent);
        send(AbstractApplication.getInstance().getFeaturePath() + BaseConfig.PATH_ENDPOINT_PHONE_BATTERY,
                ByteBuffer.allocate(4).putFloat(percent).array());
    }
}

/*
 * Runs a foreground service that is started and stopped by intents carrying one of two action
 * constants. On Android O and later it promotes itself to the foreground with
 * NotificationCreator's notification, once in onCreate and again in every onStartCommand. A stop
 * intent removes the notification, stops the service and asks not to be restarted. Any other
 * start, a null intent included, asks to be restarted if the system kills it. A background
 * HandlerThread and its Handler are created in onCreate and shut down in onDestroy.
 */
package fr.beldelin.wear.watch.frameworkmobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.utils.NotificationCreator;

/**
 * Service de premier plan, démarré et arrêté par intent.
 */
public class DataForegroundService extends Service {

    private static final String TAG = "DataForegroundService";
    public static final String ACTION_FOREGROUND_START = "ACTION_FOREGROUND_START";
    public static final String ACTION_FOREGROUND_STOP = "ACTION_FOREGROUND_STOP";
    private HandlerThread mHandlerThread;
    private Handler mServiceHandler;

    public static void startForegroundService(Context context) {
        Intent intent = new Intent(context, DataForegroundService.class);
        intent.setAction(ACTION_FOREGROUND_START);
        ContextCompat.startForegroundService(context, intent);
    }

    public static void stopForegroundService(Context context) {
        Intent intent = new Intent(context, DataForegroundService.class);
        intent.setAction(ACTION_FOREGROUND_STOP);
        // Stopping also goes through startForegroundService, which is why onStartCommand must call
        // startForeground before it handles the stop action.
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCreator.createNotificationChannel(this);
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
        }

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mServiceHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(TAG, "Service started");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCreator.createNotificationChannel(this);
            // This is repeated on every command because each startForegroundService call has to be
            // answered with startForeground, and onCreate runs only for the first one.
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
        }

        // si un intent est fourni et que l'intent s'appelle stop => on arrête le service
        if (intent != null && ACTION_FOREGROUND_STOP.equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        // Pending messages are removed before the looper quits so no queued work runs after the
        // service is gone.
        mServiceHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}

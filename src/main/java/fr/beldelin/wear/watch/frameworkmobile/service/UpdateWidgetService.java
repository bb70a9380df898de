/*
 * Keeps home-screen widgets showing a watch face by painting a WatchFaceWidgetView into an
 * off-screen bitmap and pushing that bitmap into every WatchFaceWidget instance through
 * RemoteViews. onStartCommand dispatches on intent actions (draw, resize, weather update, wakeup)
 * to background threads that create or re-measure the view and reallocate the cached bitmap. A
 * receiver registered in onCreate for time ticks, time or time zone changes and screen-on redraws
 * the widget and may start a weather check. Drawing data comes from WidgetFeeder, which reads the
 * last weather result, watch battery and config string from default shared preferences and follows
 * the phone battery from broadcasts. Bitmap replacement and drawing are serialized on mCacheMutex,
 * and nothing is drawn until both the view and the bitmap exist.
 */
package fr.beldelin.wear.watch.frameworkmobile.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;
import fr.beldelin.wear.watch.frameworkmobile.utils.NotificationCreator;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidget;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidgetView;

public class UpdateWidgetService extends Service {

    /**
     * Intent extra carrying the widget's maximum size in dp; getSize converts it to pixels and
     * caps the screen width with it.
     */
    public static final String WIDGET_MAX_SIZE_EXTRA = "WIDGET_MAX_SIZE";

    private final static String TAG = "UpdateWidgetService";

    // If the last weather call was made less than 2 hours ago, then do not call it again,
    // even if the user perform the action to call it
    private final static long THRESHOLD_MILLIS = 1000 * 60 * 60 * 2;

    /**
     * Filled once in the static block and used by onCreate to register timeChangedReceiver;
     * ACTION_TIME_TICK fires every minute and is only delivered to receivers registered at
     * runtime.
     */
    private final static IntentFilter mIntentFilter = new IntentFilter();
    static {
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
    }

    // Hold a display weather status (not necessarily the widget)
    public static boolean hasWidgetWeather = true;

    /**
     * Prevents registering timeChangedReceiver twice and unregistering it when it was never
     * registered.
     */
    private boolean mIsReceiverRegistered = false;
    private WatchFaceWidgetView mWidgetView = null;
    /**
     * Maximum widget size in dp, 200 until a resize or draw intent supplies another value.
     */
    private int mSizeMax = 200;
    /**
     * Only created in onCreate when hasWidgetWeather is true; weatherThread returns at once while
     * it is null.
     */
    private WeatherSequence mWeatherRetriever = null;

    /**
     * Each action name includes the app's short package name, so apps built on this framework get
     * distinct actions.
     */
    public static String getWidgetUpdateWeatherAction() {
        return "fr.beldelin.wear.watch." + AbstractMobileApplication.getInstance().getShortPackageName() + ".WIDGET_UPDATEWEATHER_ACTION";
    }

    public static String getWidgetDrawAction() {
        return "fr.beldelin.wear.watch." + AbstractMobileApplication.getInstance().getShortPackageName() + ".WIDGET_DRAW_ACTION";
    }

    public static String getWidgetResizeAction() {
        return "fr.beldelin.wear.watch." + AbstractMobileApplication.getInstance().getShortPackageName() + ".WIDGET_RESIZE_ACTION";
    }

    public static String getWidgetWakeupAction() {
        return "fr.beldelin.wear.watch." + AbstractMobileApplication.getInstance().getShortPackageName() + ".WIDGET_WAKEUP_ACTION";
    }

    /**
     * Inner class so its battery receiver can call the service's registerReceiver,
     * unregisterReceiver and updateWidgetBitmap. Constructing it registers the receiver at once,
     * and dispose unregisters it, which onDestroy does.
     */
    public class WidgetFeeder {

        private boolean mRegistered;
        private float mWatchBattery = 0f;
        private float mMobileBattery = 0f;
        private int mWeatherData;
        private String mConfigData = "";
        private Context mContext;

        public WidgetFeeder(Context context) {
            mContext = context;
            registerBatteryReceiver();
        }

        public void dispose() {
            unregisterBatteryReceiver();
        }

        public float getWatchBattery() {
            return mWatchBattery;
        }

        public float getMobileBattery() {
            return mMobileBattery;
        }

        public int getWeatherData() {
            return mWeatherData;
        }

        public String getConfigData() {
            return mConfigData;
        }

        /**
         * Weather and watch battery are written by WatchFaceDataService; missing keys yield 0 and
         * an empty config string. Phone battery is not read here but kept current by
         * mBatInfoReceiver.
         */
        public void refresh() {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
            mWeatherData = prefs.getInt(WatchFaceDataService.WEATHER_LAST_RESULT_KEY, 0);
            mWatchBattery = prefs.getFloat(WatchFaceDataService.WATCH_BATTERY_KEY, 0f);
            mConfigData = prefs.getString("CURRENT_DATA", "");
        }

        /**
         * ACTION_BATTERY_CHANGED is sticky, so registration delivers the current value right away.
         * Example: level 45 and scale 50 give 100 * 45 / 50 = 90.0. The widget is redrawn only
         * when the percentage changes and the view exists, so repeated broadcasts with the same
         * level cause no drawing.
         */
        private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                float batteryPct = 100f * level / scale;
                if(mMobileBattery != batteryPct) {
                    mMobileBattery = batteryPct;
                    Logger.d(TAG, "onReceive: mMobileBattery = " + mMobileBattery);
                    if(mWidgetView != null) {
                        updateWidgetBitmap(false);
                    }
                }
            }
        };

        private void registerBatteryReceiver() {
            // The flag makes repeated register or unregister calls no-ops.
            if(mRegistered) {
                return;
            }
            mRegistered = true;
            registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        private void unregisterBatteryReceiver() {
            if(!mRegistered) {
                return;
            }
            mRegistered = false;
            unregisterReceiver(mBatInfoReceiver);
        }
    }

    /**
     * Time of the last accepted weather check; -1 lets the first call pass the five-minute gate.
     */
    private long mLastWeatherThread = -1;

    /**
     * Two throttles apply: a call within five minutes of the last accepted one returns at once on
     * the calling thread, then the background thread fetches only if the stored last update is
     * over two hours old. Example: last update at 10:00, a check at 11:30 skips, one at 12:05
     * calls execute. The time is stored before the thread starts, so a check that ends up skipping
     * still blocks others for five minutes.
     */
    private void weatherThread() {

        if(mWeatherRetriever == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if(now - mLastWeatherThread < 1000 * 60 * 5) {
            Logger.d(TAG, "weatherThread: weatherThread performed lately...");
            return;
        }
        Logger.d(TAG, "weatherThread: weatherThread perform now!");
        mLastWeatherThread = now;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "run: mWeatherThread");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // Check if weather needs to be updated
                long lastClickMillis = prefs.getLong(WatchFaceDataService.WEATHER_LAST_UPDATE_KEY, 0);
                Logger.d(TAG, "run: weather lastClickMillis = " + lastClickMillis);
                Logger.d(TAG, "run: weather now = " + now);
                if(now - lastClickMillis > THRESHOLD_MILLIS) {
                    Logger.d(TAG, "run: weather exec!!");
                    mWeatherRetriever.execute();
                } else {
                    Logger.d(TAG, "run: weather still accurate, do not update...");
                }
            }
        });
        thread.start();
    }

    /**
     * Creates the feeder, the view and the cached bitmap on first use, then draws with
     * refreshConfig true. If the view already exists only the draw happens and a new size is not
     * applied here; resizeThread handles that. Exceptions are printed and the widget keeps its
     * last image.
     */
    private void reDrawThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                Logger.d(TAG, "run: mDrawingThread");
                try {
                    int size = (int) getSize(UpdateWidgetService.this);
                    Logger.d(TAG, "run: Size is " + size);

                    if(mWidgetFeeder == null) {
                        mWidgetFeeder = new WidgetFeeder(getApplicationContext());
                    }

                    // Create the view
                    if(mWidgetView == null) {
                        Logger.d(TAG, "run: Create view");
                        mWidgetView = new WatchFaceWidgetView(UpdateWidgetService.this);
                        // The view is never attached to a window, so it must be measured and laid
                        // out by hand at a square size; without layout its bounds stay zero and
                        // draw paints nothing.
                        mWidgetView.measure(size, size);
                        mWidgetView.layout(0, 0, size, size);

                        // The bitmap is swapped under the lock so updateWidgetBitmap never paints
                        // into a recycled one; the old bitmap is recycled before the new one is
                        // allocated to free its memory first.
                        synchronized (mCacheMutex) {
                            if (mCached != null && !mCached.isRecycled()) {
                                mCached.recycle();
                            }
                            mCached = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                        }
                    }
                    // Update
                    updateWidgetBitmap(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Relies on reDrawThread having created mWidgetView; re-measures the view, reallocates the
     * bitmap at the new size and redraws without reloading config. Exceptions are printed and
     * swallowed.
     */
    private void resizeThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                Logger.d(TAG, "run: resizeThread");
                try {
                    int size = (int) getSize(UpdateWidgetService.this);
                    Logger.d(TAG, "run: New size is " + size);

                    // Re-measure
                    mWidgetView.measure(size, size);
                    mWidgetView.layout(0, 0, size, size);

                    synchronized (mCacheMutex) {
                        if (mCached != null && !mCached.isRecycled()) {
                            mCached.recycle();
                        }
                        mCached = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    }

                    // Update
                    updateWidgetBitmap(false);

                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Returns the widget edge in pixels as the smaller of the display's real width and mSizeMax
     * converted from dp. Example: mSizeMax 200 at density 2.625 gives 525 px, so a 1080 px wide
     * screen yields 525.
     */
    protected float getSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        int max = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mSizeMax, context.getResources().getDisplayMetrics());
        float width = Math.min(size.x, max);
        return width;
    }

    private WidgetFeeder mWidgetFeeder;
    private Bitmap mCached;

    /**
     * Every redraw passes through here and does nothing until reDrawThread has made both the
     * bitmap and the view. Under the lock it reloads prefs into the feeder, passes them to the
     * view, optionally reloads config, paints into mCached and sends that bitmap to all widgets.
     * reDrawThread sets mWidgetFeeder before mCached, so the feeder is present once the bitmap is.
     */
    private void updateWidgetBitmap(boolean refreshConfig) {

        // Update bitmap
        synchronized (mCacheMutex) {
            if (mCached == null || mCached.isRecycled()) {
                return;
            }
            if(mWidgetView == null) {
                return;
            }
            try {
                mWidgetFeeder.refresh();
                mWidgetView.refreshData(mWidgetFeeder);
                if(refreshConfig) {
                    mWidgetView.refreshConfig(mWidgetFeeder);
                }
                Canvas bitmapCanvas = new Canvas(mCached);
                mWidgetView.draw(bitmapCanvas);
                drawAllWidgetInstances(mCached);
            } catch(OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Lock shared by reDrawThread, resizeThread and updateWidgetBitmap so bitmap replacement and
     * drawing never overlap.
     */
    private final static String mCacheMutex = "mutex";

    /**
     * Asks the manager for every placed WatchFaceWidget, so all instances show the same bitmap;
     * with none placed the loop does nothing.
     */
    private synchronized void drawAllWidgetInstances(Bitmap bitmap) {

        Logger.d(TAG, "drawAllWidgetInstances: ");
        AppWidgetManager gm = AppWidgetManager.getInstance(this);
        int[] ids = gm.getAppWidgetIds(new ComponentName(getApplicationContext(), WatchFaceWidget.class));
        for (int widgetId : ids) {
            drawWidget(getApplicationContext(), gm, widgetId, bitmap);
        }
    }

    /**
     * Builds a fresh RemoteViews each time; the bitmap set after the preview icon replaces it, and
     * a tap on the clock opens the app's config activity. If building the tap intent fails, the
     * widget is still updated without a tap action.
     */
    private synchronized void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetID, Bitmap bitmap) {

        Logger.d(TAG, "drawWidget: " + appWidgetID);
        AbstractMobileApplication application = AbstractMobileApplication.getInstance();
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
        rv.setContentDescription(R.id.clock, application.getAppName());
        rv.setImageViewResource(R.id.clock, application.getPreviewIcon());
        rv.setImageViewBitmap(R.id.clock, bitmap);

        try {
            Intent intentSync = new Intent(context, application.getConfigClass());
            PendingIntent pendingIntentSync = PendingIntent.getActivity(context, 0, intentSync, 0);
            rv.setOnClickPendingIntent(R.id.clock, pendingIntentSync);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        appWidgetManager.updateAppWidget(appWidgetID, rv);
    }

    /**
     * Redraws on each minute tick, clock or time zone change and screen-on, and tries a weather
     * check; while the screen is off both are skipped.
     */
    private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onReceive: " + intent.getAction());
            if(isScreenOn()) {
                weatherThread();
                updateWidgetBitmap(false);
            }
        }
    };

    /**
     * Registers the time receiver once and creates the weather fetcher only if the static
     * hasWidgetWeather flag is true when the service starts.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate: ");
        if(!mIsReceiverRegistered) {
            mIsReceiverRegistered = true;
            registerReceiver(timeChangedReceiver, mIntentFilter);
        }
        if(hasWidgetWeather) {
            mWeatherRetriever = new WeatherSequence(this, true, true);
        }
    }

    /**
     * Releases the weather fetcher, the feeder's battery receiver and the time receiver before the
     * base class tears down.
     */
    @Override
    public void onDestroy() {

        Logger.d(TAG, "onDestroy: ");
        if(mWeatherRetriever != null) {
            mWeatherRetriever.dispose();
        }
        if(mWidgetFeeder != null) {
            mWidgetFeeder.dispose();
        }
        if(mIsReceiverRegistered) {
            mIsReceiverRegistered = false;
            unregisterReceiver(timeChangedReceiver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * mNeedFirstData stays true until a draw or resize intent starts reDrawThread; mFirst makes
     * the first non-null intent start a weather check.
     */
    private boolean mNeedFirstData = true;
    private boolean mFirst = true;

    /**
     * On Android O and later the service enters the foreground with a notification before any
     * work. The first intent or a wakeup action tries a weather check; if the view exists and the
     * screen is off nothing is drawn. Otherwise the action picks resize, draw with optional size,
     * or weather redraw. START_STICKY asks the system to restart the service if killed, and a
     * restart may deliver a null intent, which skips all of this.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCreator.createNotificationChannel(this);
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
        }

        if (intent != null) {

            Logger.d(TAG, "onStartCommand: " + intent.getAction());
            if (mFirst || getWidgetWakeupAction().equals(intent.getAction())) {
                // At first do the weather thread...
                mFirst = false;
                weatherThread();
            }

            if(mWidgetView != null && !isScreenOn()) {
                return START_STICKY;
            }

            if (getWidgetResizeAction().equals(intent.getAction())) {

                // A missing extra defaults to 600, which counts as a resize unless the current
                // maximum is already 600.
                int newSize = intent.getIntExtra(WIDGET_MAX_SIZE_EXTRA, 600);
                if (newSize != mSizeMax) {

                    Logger.d(TAG, "onStartCommand: Resize to " + newSize + "!");
                    mSizeMax = newSize;
                    if(mWidgetView == null) {

                        // The first update did not set any size, so nothing was created yet
                        Logger.d(TAG, "onStartCommand: For some reason the first update did not set any size... nothing was created... create now");
                        mNeedFirstData = false;
                        reDrawThread();

                    } else {
                        // Simply resize
                        resizeThread();
                    }
                } else {
                    Logger.d(TAG, "onStartCommand: No resize to " + newSize + ", same size...");
                }

            } else {
                if(getWidgetDrawAction().equals(intent.getAction())) {

                    Logger.d(TAG, "onStartCommand: Update!");
                    // Test also size
                    int newSize = intent.getIntExtra(WIDGET_MAX_SIZE_EXTRA, -1);
                    if(newSize != -1) {
                        // Resize also
                        Logger.d(TAG, "onStartCommand: ...but try resize");
                        if(newSize != mSizeMax) {
                            // A zero size is rejected: the old size is kept and no draw happens
                            // for this intent.
                            if(newSize == 0) {
                                Logger.d(TAG, "onStartCommand: Resize to 0 not accepted...");
                            } else {
                                // Still resize, but draw will be done...
                                Logger.d(TAG, "onStartCommand: Resize to " + newSize + "!");
                                mSizeMax = newSize;
                                // The first sized draw creates everything through reDrawThread;
                                // later ones only resize.
                                if (mNeedFirstData) {
                                    mNeedFirstData = false;
                                    reDrawThread();
                                } else {
                                    resizeThread();
                                }
                            }
                        } else {
                            // A draw carrying the current size still has to create the view on the
                            // first call, such as the default 200.
                            if(mNeedFirstData) {
                                // Same size as the default, but nothing was created yet
                                mNeedFirstData = false;
                                reDrawThread();
                            } else
                            if(mWidgetView != null) {
                                Logger.d(TAG, "onStartCommand: No resize to " + newSize + ", same size...");
                                updateWidgetBitmap(true);
                            }
                        }
                    } else {

                        if (mWidgetView != null) {
                            Logger.d(TAG, "onStartCommand: ...but just update");
                            updateWidgetBitmap(true);
                        }
                    }

                } else
                if(getWidgetUpdateWeatherAction().equals(intent.getAction())) {

                    if (mWidgetView != null) {
                        Logger.d(TAG, "onStartCommand: Update for weather!");
                        updateWidgetBitmap(false);
                    }
                }
            }
        }
        return START_STICKY;
    }

    /**
     * On KitKat Watch and later isInteractive is used instead of the deprecated isScreenOn. If the
     * check throws, the screen is treated as on so drawing continues.
     */
    private boolean isScreenOn() {
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                return powerManager.isInteractive();
            }
            return powerManager.isScreenOn();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }
}

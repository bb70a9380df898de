package fr.beldelin.wear.watch.frameworkmobile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import fr.beldelin.wear.watch.frameworkmobile.Await;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;
import fr.beldelin.wear.watch.frameworkmobile.service.WatchFaceDataService;
import openweathermap.OpenWeatherMapServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceWidgetTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppWidgetManager mManager = AppWidgetManager.getInstance(mApp);
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
    private OpenWeatherMapServer mWeatherServer;

    @Before
    public void setUp() throws Exception {
        mWeatherServer = new OpenWeatherMapServer();
        mWeatherServer.addPosition(45, 5, 18, 800);
        mPrefs.edit().putString(WeatherSequence.OWM_BASE_URL_KEY, mWeatherServer.getBaseUrl())
                .putInt(WatchFaceDataService.WEATHER_POSITION_MANUAL_KEY, 1).commit();
        WatchFaceDataService.saveLocation(45f, 5f);
    }

    @After
    public void tearDown() {
        mWeatherServer.close();
    }

    private Bundle size(int width, int height) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, width);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height);
        return options;
    }

    private Bitmap shown(int widgetId) {
        ImageView clock = shadowOf(mManager).getViewFor(widgetId).findViewById(R.id.clock);
        return clock.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) clock.getDrawable()).getBitmap() : null;
    }

    @Test
    public void updateDrawsTheFaceOfTheCurrentConfigIntoEveryWidget() {
        mPrefs.edit().putString("CURRENT_DATA", "BG_COLOR=-65536;NEEDLES=0;").commit();
        int first = shadowOf(mManager).createWidget(WatchFaceWidget.class, R.layout.widget);
        int second = shadowOf(mManager).createWidget(WatchFaceWidget.class, R.layout.widget);
        mManager.updateAppWidgetOptions(first, size(150, 120));
        shadowOf(mApp).clearStartedServices();

        new WatchFaceWidget().onUpdate(mApp, mManager, new int[] {first, second});
        Intent draw = shadowOf(mApp).getNextStartedService();
        assertEquals(UpdateWidgetService.getWidgetDrawAction(), draw.getAction());
        assertEquals(120, draw.getIntExtra(UpdateWidgetService.WIDGET_MAX_SIZE_EXTRA, 0));

        ServiceController<UpdateWidgetService> service = Robolectric.buildService(UpdateWidgetService.class, draw).create().startCommand(0, 1);
        Await.until("the widgets drawn", () -> shown(first) != null && shown(second) != null);
        int px = (int) (120 * mApp.getResources().getDisplayMetrics().density);
        Bitmap face = shown(second);
        assertEquals(px, face.getWidth());
        int centre = face.getPixel(px / 2, px * 140 / 600);
        assertTrue("BG_COLOR of CURRENT_DATA is drawn", android.graphics.Color.red(centre) > android.graphics.Color.blue(centre));

        Await.until("the weather of the widget", () -> mPrefs.getInt(WatchFaceDataService.WEATHER_LAST_RESULT_KEY, 0) == 180800);
        Await.until("the widget told of the weather", () -> {
            Intent told = shadowOf(mApp).getNextStartedService();
            return told != null && UpdateWidgetService.getWidgetUpdateWeatherAction().equals(told.getAction());
        });

        service.withIntent(new Intent(draw).putExtra(UpdateWidgetService.WIDGET_MAX_SIZE_EXTRA, 90)).startCommand(0, 2);
        int resized = (int) (90 * mApp.getResources().getDisplayMetrics().density);
        Await.until("the widgets drawn at the new size", () -> shown(first).getWidth() == resized);
        service.destroy();
    }

    @Test
    public void aWidgetOfTheDefaultSizeIsDrawnToo() {
        int widget = shadowOf(mManager).createWidget(WatchFaceWidget.class, R.layout.widget);
        mManager.updateAppWidgetOptions(widget, size(200, 260));
        shadowOf(mApp).clearStartedServices();

        new WatchFaceWidget().onUpdate(mApp, mManager, new int[] {widget});
        Intent draw = shadowOf(mApp).getNextStartedService();
        assertEquals(200, draw.getIntExtra(UpdateWidgetService.WIDGET_MAX_SIZE_EXTRA, 0));
        ServiceController<UpdateWidgetService> service = Robolectric.buildService(UpdateWidgetService.class, draw).create().startCommand(0, 1);
        Await.until("the widget drawn", () -> shown(widget) != null);
        assertEquals((int) (200 * mApp.getResources().getDisplayMetrics().density), shown(widget).getWidth());
        service.destroy();
    }

    @Test
    public void phoneBatteryIsFedAsAPercentage() {
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 21).putExtra("scale", 50));
        UpdateWidgetService service = Robolectric.buildService(UpdateWidgetService.class).create().get();
        UpdateWidgetService.WidgetFeeder feeder = service.new WidgetFeeder(mApp);
        Await.until("the battery level", () -> feeder.getMobileBattery() != 0f);
        assertEquals(42f, feeder.getMobileBattery(), 0.001f);
        feeder.dispose();
    }

    @Test
    public void weatherIsRefreshedOnlyWhenOverTwoHoursOldAndAtMostEveryFiveMinutes() {
        mPrefs.edit().putLong(WatchFaceDataService.WEATHER_LAST_UPDATE_KEY, System.currentTimeMillis() - 3600 * 1000).commit();
        Intent wakeUp = new Intent(mApp, UpdateWidgetService.class).setAction(UpdateWidgetService.getWidgetWakeupAction());
        ServiceController<UpdateWidgetService> service = Robolectric.buildService(UpdateWidgetService.class, wakeUp).create().startCommand(0, 1);
        sleep();
        assertEquals("one hour old: still accurate", 0, mWeatherServer.getRequestCount());
        service.destroy();

        mPrefs.edit().putLong(WatchFaceDataService.WEATHER_LAST_UPDATE_KEY, System.currentTimeMillis() - 3 * 3600 * 1000).commit();
        service = Robolectric.buildService(UpdateWidgetService.class, wakeUp).create().startCommand(0, 1);
        Await.until("the weather request", () -> mWeatherServer.getRequestCount() == 1);
        mPrefs.edit().putLong(WatchFaceDataService.WEATHER_LAST_UPDATE_KEY, 0).commit();
        service.startCommand(0, 2);
        sleep();
        assertEquals("five minutes have not passed", 1, mWeatherServer.getRequestCount());
        service.destroy();
    }

    @Test
    public void faceSizeIsTheSmallerSideOfTheWidget() {
        assertEquals(180, WatchFaceWidget.getSize(size(180, 250)));
        assertEquals(90, WatchFaceWidget.getSize(size(300, 90)));

        new WatchFaceWidget().onAppWidgetOptionsChanged(mApp, mManager, 1, size(200, 210));
        Intent resize = shadowOf(mApp).getNextStartedService();
        assertEquals(UpdateWidgetService.getWidgetResizeAction(), resize.getAction());
        assertEquals(200, resize.getIntExtra(UpdateWidgetService.WIDGET_MAX_SIZE_EXTRA, 0));
    }

    private static void sleep() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

package fr.beldelin.wear.watch.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import fr.beldelin.wear.watch.framework.WidgetFormatter;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeData;
import fr.beldelin.wear.watch.framework.bridge.BridgeWeather;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.framework.utils.Utils;
import fr.beldelin.wear.watch.frameworkmobile.preset.Preset;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFacePainterTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final BridgeBattery mBattery = new BridgeBattery(50);
    private final BridgeWeather mWeather = new BridgeWeather(22f, "220801");

    /** Gives the painter its data, as the phone's watch face view does. */
    private final IInteractiveAreaUser mUser = new IInteractiveAreaUser() {
        @Override
        public void computeWatchFaceStyle() {
        }

        @Override
        public BridgeData<?, ?> getBridgeFromWidgetType(int widgetType) {
            return widgetType == 0 ? mWeather : widgetType == 1 || widgetType == 18 ? mBattery : null;
        }
    };

    private int pixelAt(WatchFacePainter painter, float designX, float designY) {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        painter.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (designX * 400 / 600), (int) (designY * 400 / 600));
    }

    @Test
    public void drawsTheFaceAndRedrawsItWithAChangedKey() {
        BridgeConfig config = new BridgeConfig();
        config.updateUiForKey("NEEDLES", 0);
        WatchFacePainter painter = new WatchFacePainter(mContext, mUser, null, config, false);
        assertEquals(400f / 600f, painter.onForcedSurfaceChanged(400, 400), 0.0001f);
        painter.setRound(true);

        int before = pixelAt(painter, 300, 140);
        assertTrue(painter.updateUiForKey(mUser, "BG_COLOR", Color.RED));
        painter.needGenerateBackgroundInteractive();
        int after = pixelAt(painter, 300, 140);
        assertNotEquals(before, after);
        assertTrue(Color.red(after) > Color.green(after));

        assertTrue(painter.updateUiForKey(mUser, "BACKGROUND_IDX", 29));
        painter.needGenerateBackgroundInteractive();
        assertNotNull(painter.mWidgetCenter.getBridgeData());
        assertNotEquals(after, pixelAt(painter, 300, 140));
    }

    @Test
    public void keysGoToThePainterOrToTheConfig() {
        BridgeConfig config = new BridgeConfig();
        WatchFacePainter painter = new WatchFacePainter(mContext, mUser, null, config, false);
        assertTrue(painter.updateUiForKey(mUser, "WIDGET_LEFT", 0));
        assertEquals(mWeather, painter.mWidgetLeft.getBridgeData());
        assertFalse("config keys are left to the config", painter.updateUiForKey(mUser, "TWELVE_MODE", 1));
        assertFalse(painter.updateUiForKey(mUser, "DRIVER_NAME", "D-MAX"));

        WatchFacePainter widget = new WatchFacePainter(mContext, mUser, null, config, true);
        assertFalse("the home-screen widget keeps its slots", widget.updateUiForKey(mUser, "WIDGET_LEFT", 0));
        assertNull(widget.mWidgetLeft.getBridgeData());

        assertTrue(config.updateUiForKey("TWELVE_MODE", 1));
        assertTrue(config.updateUiForKey("TIMEZONE", 3));
        assertTrue(config.updateUiForKey("WIDGET_HIDE_BATTERY_M", 1));
        assertTrue(config.updateUiForKey("DRIVER_NAME", "D-MAX"));
        assertFalse(config.updateUiForKey("VIBRATE", 1));
        assertTrue(config.getTwelveMode());
        assertEquals(3, config.getSecondTimezone());
        assertTrue(config.getHideBattM());
        assertEquals("D-MAX", config.getWfName());
    }

    @Test
    public void weatherDataGivesTheConditionAndTheUnitTheText() {
        WidgetFormatter formatter = new WidgetFormatter();
        formatter.addFormatter(0, "%s°%s");
        InteractiveAreaWidget slot = new InteractiveAreaWidget(mContext, mUser, "WIDGET_CENTER", 0, null);

        assertEquals("--°C", slot.getAsText(formatter));
        mWeather.setSynched();
        assertEquals("22°C", slot.getAsText(formatter));
        mWeather.setUnit(BridgeWeather.UNIT_FAHRENHEIT);
        assertEquals("72°F", slot.getAsText(formatter));

        assertEquals(801, mWeather.getCondition());
        mWeather.setData("-50800");
        assertEquals(800, mWeather.getCondition());
        assertEquals(6, BridgeWeather.getIconIndex(800));
        assertEquals(7, BridgeWeather.getIconIndex(803));
        assertEquals(0, BridgeWeather.getIconIndex(211));
        assertEquals(3, BridgeWeather.getIconIndex(501));
        mWeather.setData("");
        assertEquals(-1, mWeather.getCondition());

        mBattery.setSynched();
        assertEquals("50%", new InteractiveAreaWidget(mContext, mUser, "BATT_MOBILE", 1, null).getAsText(formatter));
    }

    @Test
    public void dateTextsFollowTheSmallEuropeanAndUsSettings() {
        Date now = new Date();
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(now), Utils.getWatchDate(false, true));
        assertEquals(new SimpleDateFormat("EEE", Locale.US).format(now), Utils.getWatchDate(true, true));
        assertEquals(new SimpleDateFormat("d MMMM", Locale.US).format(now), Utils.getWatchMonth(false, true, true));
        assertEquals(new SimpleDateFormat("MMM d", Locale.US).format(now), Utils.getWatchMonth(true, false, true));
    }

    @Test
    public void presetTextGivesIntsAndTexts() {
        Preset preset = new Preset();
        preset.loadFromData("Default", "TWELVE_MODE=1;DRIVER_NAME=D-MAX;BG_COLOR=-16726842;broken;");
        DataMap map = preset.getDataMap();
        assertEquals(1, map.get("TWELVE_MODE"));
        assertEquals(-16726842, map.get("BG_COLOR"));
        assertEquals("D-MAX", map.get("DRIVER_NAME"));
        assertEquals(3, map.keySet().size());
    }
}

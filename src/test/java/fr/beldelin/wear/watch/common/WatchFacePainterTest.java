/*
 * Robolectric tests of the shared drawing and data code, using the phone's watch face view as the
 * source of widget data. They check which keys the painter takes and which it leaves to the
 * config, and that weather and battery slots format their text. They also check that time is drawn
 * in 24-hour and 12-hour form with a second zone, that the date helpers match SimpleDateFormat
 * patterns, and that preset text parses into a DataMap.
 */
package fr.beldelin.wear.watch.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import fr.beldelin.wear.watch.framework.WidgetFormatter;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeWeather;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.framework.utils.Utils;
import fr.beldelin.wear.watch.frameworkmobile.AbstractWatchFaceView;
import fr.beldelin.wear.watch.frameworkmobile.preset.Preset;

@RunWith(RobolectricTestRunner.class)
public class WatchFacePainterTest {

    /**
     * The Robolectric application, used to build every view and painter here.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    /** The phone's watch face view, which hands the painter its data. */
    private final AbstractWatchFaceView mUser = AbstractWatchFaceView.create(mContext, false);

    @Test
    public void keysGoToThePainterOrToTheConfig() {
        BridgeConfig config = new BridgeConfig();
        // The final false builds the painter for the watch face; the one built with true below
        // stands for the home-screen widget.
        WatchFacePainter painter = new WatchFacePainter(mContext, mUser, null, config, false);
        // A widget slot key returns true and loads the slot with the bridge that mUser gives for
        // that type, here type 0.
        assertTrue(painter.updateUiForKey(mUser, "WIDGET_LEFT", 0));
        assertEquals(mUser.getBridgeFromWidgetType(0), painter.mWidgetLeft.getBridgeData());
        assertFalse("config keys are left to the config", painter.updateUiForKey(mUser, "TWELVE_MODE", 1));
        // String values go through the same method, and this key is also left to the config.
        assertFalse(painter.updateUiForKey(mUser, "DRIVER_NAME", "D-MAX"));

        WatchFacePainter widget = new WatchFacePainter(mContext, mUser, null, config, true);
        assertFalse("the home-screen widget keeps its slots", widget.updateUiForKey(mUser, "WIDGET_LEFT", 0));
        assertNull(widget.mWidgetLeft.getBridgeData());

        // The config accepts its own keys, whether int or string, and rejects a key it does not
        // handle, such as VIBRATE.
        assertTrue(config.updateUiForKey("TWELVE_MODE", 1));
        assertTrue(config.updateUiForKey("TIMEZONE", 3));
        assertTrue(config.updateUiForKey("WIDGET_HIDE_BATTERY_M", 1));
        assertTrue(config.updateUiForKey("DRIVER_NAME", "D-MAX"));
        assertFalse(config.updateUiForKey("VIBRATE", 1));
        // Each accepted key shows up in its getter: 1 becomes true, and 3 stays the zone index.
        assertTrue(config.getTwelveMode());
        assertEquals(3, config.getSecondTimezone());
        assertTrue(config.getHideBattM());
        assertEquals("D-MAX", config.getWfName());
    }

    @Test
    public void weatherDataGivesTheConditionAndTheUnitTheText() {
        WidgetFormatter formatter = new WidgetFormatter();
        // Format 0 takes two values, the temperature and then the unit letter.
        formatter.addFormatter(0, "%s°%s");
        InteractiveAreaWidget slot = new InteractiveAreaWidget(mContext, mUser, "WIDGET_CENTER", 0, null);
        BridgeWeather weather = (BridgeWeather) mUser.getBridgeFromWidgetType(0);

        // Text from the view's starting weather data: 22 in Celsius.
        assertEquals("22°C", slot.getAsText(formatter));
        assertTrue(mUser.updateUiForKey("WEATHER_UNIT", BridgeWeather.UNIT_FAHRENHEIT));
        // 72 agrees with 22 × 9/5 + 32 = 71.6, rounded to the nearest degree.
        assertEquals("72°F", slot.getAsText(formatter));
        // The view created with true has no temperature reading, so the slot shows -- but keeps
        // the C unit.
        assertEquals("--°C", new InteractiveAreaWidget(mContext, AbstractWatchFaceView.create(mContext, true), "WIDGET_CENTER", 0, null).getAsText(formatter));

        assertEquals(801, weather.getCondition());
        // setData takes text; with this text the condition changes from 801 to 800, and the empty
        // text below gives -1.
        weather.setData("-50800");
        assertEquals(800, weather.getCondition());
        assertEquals(6, BridgeWeather.getIconIndex(800));
        assertEquals(7, BridgeWeather.getIconIndex(803));
        assertEquals(0, BridgeWeather.getIconIndex(211));
        assertEquals(3, BridgeWeather.getIconIndex(501));
        weather.setData("");
        assertEquals(-1, weather.getCondition());

        // Type 1 in the BATT_MOBILE slot formats as a percentage, giving 50% from the view's
        // starting data.
        assertEquals("50%", new InteractiveAreaWidget(mContext, mUser, "BATT_MOBILE", 1, null).getAsText(formatter));
    }

    /** The texts the face draws now. */
    private static List<String> drawnTexts(AbstractWatchFaceView face) {
        // Collects every string passed to drawText, in draw order, instead of drawing it; other
        // draw calls still go to the bitmap.
        List<String> texts = new ArrayList<>();
        // The 300×300 bitmap matches the surface size the tests set with onSurfaceChanged.
        face.drawStuff(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void timeIsDrawnInTwelveHourModeWithTheSecondTimeZone() {
        AbstractWatchFaceView face = AbstractWatchFaceView.create(mContext, false);
        face.onSurfaceChanged(300, 300);
        // 24-hour form: hours 0 to 23 with one or two digits, then two-digit minutes.
        assertTrue(drawnTexts(face).stream().anyMatch(text -> text.matches("([01]?[0-9]|2[0-3]):[0-5][0-9]")));

        face.updateUiForKey("TWELVE_MODE", 1);
        // LEADING_ZERO makes 12-hour hours two digits, 01 to 12, which the next pattern requires.
        face.updateUiForKey("LEADING_ZERO", 1);
        face.updateUiForKey("TIMEZONE", 5);
        List<String> texts = drawnTexts(face);
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.matches("(0[1-9]|1[0-2]):[0-5][0-9]")));
        assertTrue(texts.contains("AM") && texts.contains("PM"));
        // The second zone's text joins the time, the AM or PM marker and the name of the zone
        // chosen by TIMEZONE 5.
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.matches("(0[1-9]|1[0-2]):[0-5][0-9] (AM|PM) - NEW YORK")));
    }

    @Test
    public void dateTextsFollowTheSmallEuropeanAndUsSettings() {
        Date now = new Date();
        // For getWatchDate, the first flag picks the full weekday name (false) or the short one
        // (true); every call here uses the US locale.
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(now), Utils.getWatchDate(false, true));
        assertEquals(new SimpleDateFormat("EEE", Locale.US).format(now), Utils.getWatchDate(true, true));
        // getWatchMonth with false,true,true gives day then full month, and with true,false,true
        // gives short month then day.
        assertEquals(new SimpleDateFormat("d MMMM", Locale.US).format(now), Utils.getWatchMonth(false, true, true));
        assertEquals(new SimpleDateFormat("MMM d", Locale.US).format(now), Utils.getWatchMonth(true, false, true));
    }

    @Test
    public void presetTextGivesIntsAndTexts() {
        Preset preset = new Preset();
        // Pairs are KEY=value separated by semicolons; numeric values become ints and the others
        // strings, while the entry without = and the empty text after the last ; add nothing,
        // which leaves three keys.
        preset.loadFromData("Default", "TWELVE_MODE=1;DRIVER_NAME=D-MAX;BG_COLOR=-16726842;broken;");
        DataMap map = preset.getDataMap();
        assertEquals(1, map.get("TWELVE_MODE"));
        assertEquals(-16726842, map.get("BG_COLOR"));
        assertEquals("D-MAX", map.get("DRIVER_NAME"));
        assertEquals(3, map.keySet().size());
    }
}

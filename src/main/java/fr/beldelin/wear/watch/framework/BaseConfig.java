/*
 * Shared constants for the watch face configuration: data path fragments, DataMap key names,
 * numeric widget and shortcut type codes, and billing SKU names. It also holds a fixed table
 * linking each widget type code to its position in the widget list. getWidgetIndex converts a type
 * to a position, getWrappedWidget converts a position back to a type, and getWidgetsCount gives
 * the list length. The type codes and the positions are separate number spaces and must not be
 * mixed. The table is filled once in a static initialiser and never changed afterwards.
 */
package fr.beldelin.wear.watch.framework;

import android.util.SparseIntArray;

public class BaseConfig {
	/**
	 * Every PATH_ENDPOINT constant below begins with a slash, so it can be appended to a base path
	 * without adding a separator.
	 */
	public static final String BASE_PATH_WITH_FEATURE = "/watch_face_config/thema";

	public static final String PATH_ENDPOINT_PERMISSION = "/permission";

	public static final String PATH_ENDPOINT_WATCH_BATTERY = "/watchbattery";
	public static final String PATH_ENDPOINT_PHONE_BATTERY = "/phonebattery";
	public static final String PATH_ENDPOINT_PHONE_STEPS = "/phonestepscount";
	public static final String PATH_ENDPOINT_PHONE_WEATHER = "/phoneweather";
	public static final String PATH_ENDPOINT_PHONE_GMAIL = "/phonegmail";
	public static final String PATH_ENDPOINT_PHONE_CALORIES = "/phonecalories";
	public static final String PATH_ENDPOINT_PHONE_DISTANCE = "/phonedistance";
	public static final String PATH_ENDPOINT_PHONE_CONFCOMP = "/confcomp";
	public static final String PATH_ENDPOINT_PHONE_CONFSHORTCUT = "/confshortcut";
	public static final String PATH_ENDPOINT_PHONE_TOUCH_AREAS = "/watchfacetouchareas";

	public static final String PATH_ENDPOINT_PHONE_GO_PREMIUM = "/watchfacepremium";
	public static final String PATH_ENDPOINT_PHONE_END_UPDATE = "/watchfaceend";

	/**
	 * These strings are DataMap keys. The settings activities pass the same text as literals
	 * ("NEEDLES", "SECOND_DOTS", "SMOOTH_ANIM"…), so changing a value here breaks that match.
	 */
	public static final String KEY_NEEDLES = "NEEDLES";
	public static final String KEY_NEEDLESAMB = "NEEDLESAMB";
	public static final String KEY_DIGITAL = "DIGITAL";
	public static final String KEY_DIGITALAMB = "DIGITALAMB";
	public static final String KEY_BATTERYAMB = "BATTERYAMB";
	public static final String KEY_DATEAMB = "DATEAMB";
	public static final String KEY_BURNPROTECT = "BURNPROTECT";
	public static final String KEY_DISTANCE_UNIT = "DISTANCE_UNIT";
	public static final String KEY_TWELVE_MODE = "TWELVE_MODE";
	public static final String KEY_LEADING_ZERO = "LEADING_ZERO";
	public static final String KEY_SMALL_DATE = "SMALL_DATE";
	public static final String KEY_EUROPEAN_DATE = "EUROPEAN_DATE";
	public static final String KEY_LEFTY = "LEFTY";
	public static final String KEY_SHORTCUT_HIDE = "SHORTCUT_HIDE";
	public static final String KEY_BATT_MOBILE = "BATT_MOBILE";
	public static final String KEY_BATT_WATCH = "BATT_WATCH";
	public static final String KEY_LOCKER = "LOCKER";
	public static final String KEY_INTERACTIV_MODE = "INTERACTIV_MODE";
	public static final String KEY_WEATHER_UNIT = "WEATHER_UNIT";
	public static final String KEY_FORCED_US_DATE = "FORCED_US_DATE";
	public static final String KEY_WEEK_ISO = "WEEK_ISO";
	public static final String KEY_TRANSLUCENT_CARD = "TRANSLUCENT_CARD";
	public static final String KEY_BIG_CARD = "BIG_CARD";
	public static final String KEY_BRAND_NAME = "BRAND_NAME";
	public static final String KEY_DRIVER_NAME = "DRIVER_NAME";
	public static final String KEY_TIMEZONE = "TIMEZONE";
	public static final String KEY_AMBIENT_LUMINOSITY = "AMBIENT_LUMINOSITY";
	public static final String KEY_AMBIENT_HIDDEN_CARD = "AMBIENT_HIDDEN_CARD";
	public static final String KEY_VIBRATE = "VIBRATE";
	public static final String KEY_VIBRATE_FROM = "VIBRATE_FROM";
	public static final String KEY_VIBRATE_TO = "VIBRATE_TO";
	public static final String KEY_VIBRATE_BLUETOOTH = "VIBRATE_BLUETOOTH";
	public static final String KEY_WEATHER_REFRESH = "WEATHER_REFRESH";
	public static final String KEY_HEART_REFRESH = "HEART_REFRESH";

	public static final String KEY_AMBIENT_FULL = "AMBIENT_FULL";
	public static final String KEY_AMBIENT_DECO = "AMBIENT_DECO";

	public static final String KEY_CHECK_WATCH_SDK = "CHECK_WATCH_SDK";
	public static final String KEY_SCREEN_ON_DURATION = "SCREEN_ON_DURATION";
	public static final String KEY_AMBIENT_KEEP = "AMBIENT_KEEP";
	public static final String KEY_WIDGET_HIDE_BATTERY_W = "WIDGET_HIDE_BATTERY_W";
	public static final String KEY_WIDGET_HIDE_BATTERY_M = "WIDGET_HIDE_BATTERY_M";
	public static final String KEY_SECOND_DOTS = "SECOND_DOTS";
	public static final String KEY_SMOOTH_ANIM = "SMOOTH_ANIM";
	public static final String KEY_HIDE_SECONDS = "HIDE_SECONDS";

	public static final String KEY_WIDGET_COMPLICATION_TINT = "WIDGET_COMPLICATION_TINT";
	public static final String KEY_WIDGET_COMPLICATION_HIDE = "WIDGET_COMPLICATION_HIDE";

	/**
	 * Type codes are not contiguous: 3, 5 and 14–17 are unused, and WEATHER is 0. Because
	 * WEATHER's code 0 equals NONE's list position, a type and a position can look alike; for
	 * example WIDGET_TYPE_WEATHER is 0 but its position is 2.
	 */
	public static final int WIDGET_TYPE_MOBILE = 1;
	public static final int WIDGET_TYPE_RUNNER = 2;
	public static final int WIDGET_TYPE_GMAIL = 4;
	public static final int WIDGET_TYPE_HEART = 6;
	public static final int WIDGET_TYPE_NONE = 7;
	public static final int WIDGET_TYPE_COMPLICATION = 8;
	public static final int WIDGET_TYPE_CALORIES = 9;
	public static final int WIDGET_TYPE_DISTANCE = 10;
	public static final int WIDGET_TYPE_WEEK_OF_YEAR = 11;
	public static final int WIDGET_TYPE_COFFEE = 12;
	public static final int WIDGET_TYPE_WATER = 13;
	public static final int WIDGET_TYPE_WEATHER = 0;
	public static final int WIDGET_TYPE_WATCH = 18;

	/**
	 * Unlike the widget codes, the shortcut codes cover 0 to 11 with each number used exactly
	 * once.
	 */
	public static final int SHORTCUT_TIMER = 4;
	public static final int SHORTCUT_FLASHLIGHT = 0;
	public static final int SHORTCUT_STOPWATCH = 8;
	public static final int SHORTCUT_TRANSLATE = 2;
	public static final int SHORTCUT_SETTINGS = 1;
	public static final int SHORTCUT_DESKCLOCK = 3;
	public static final int SHORTCUT_MAPS = 5;
	public static final int SHORTCUT_AGENDA = 6;
	public static final int SHORTCUT_GPLAY = 7;
	public static final int SHORTCUT_FINDMYPHONE = 9;
	public static final int SHORTCUT_CUSTOM = 10;
	public static final int SHORTCUT_NONE = 11;

	// Maps a widget type to its position in the widget list
	private static final SparseIntArray WIDGET_WRAPPER = new SparseIntArray();

	static {
		WIDGET_WRAPPER.put(WIDGET_TYPE_NONE,0);
		WIDGET_WRAPPER.put(WIDGET_TYPE_COMPLICATION,1);
		WIDGET_WRAPPER.put(WIDGET_TYPE_WEATHER,2);
		WIDGET_WRAPPER.put(WIDGET_TYPE_MOBILE,3);
		WIDGET_WRAPPER.put(WIDGET_TYPE_WATCH,4);
		WIDGET_WRAPPER.put(WIDGET_TYPE_RUNNER,5);
		WIDGET_WRAPPER.put(WIDGET_TYPE_CALORIES,6);
		WIDGET_WRAPPER.put(WIDGET_TYPE_DISTANCE,7);
		WIDGET_WRAPPER.put(WIDGET_TYPE_GMAIL,8);
		WIDGET_WRAPPER.put(WIDGET_TYPE_HEART,9);
		WIDGET_WRAPPER.put(WIDGET_TYPE_WEEK_OF_YEAR,10);
		WIDGET_WRAPPER.put(WIDGET_TYPE_COFFEE,11);
		WIDGET_WRAPPER.put(WIDGET_TYPE_WATER,12);
	}

	/**
	 * Takes a list position and returns the widget type stored at it. indexOfValue finds the entry
	 * whose value equals the position, and keyAt returns that entry's type. For example, position
	 * 2 finds the WEATHER entry and returns 0. A position outside 0–12 is not found and yields
	 * WIDGET_TYPE_NONE, which is code 7, not position 0.
	 */
	public static int getWrappedWidget(int type) {
		int index = WIDGET_WRAPPER.indexOfValue(type);
		if(index == -1) {
			return WIDGET_TYPE_NONE;
		}
		return WIDGET_WRAPPER.keyAt(index);
	}

	/**
	 * SparseIntArray.get returns 0 for an absent key, so an unmapped type code (such as 3) maps to
	 * position 0, the same position as WIDGET_TYPE_NONE. For example, WIDGET_TYPE_WATCH (18) maps
	 * to 4.
	 */
	public static int getWidgetIndex(int type) {
		return WIDGET_WRAPPER.get(type);
	}

	/**
	 * Thirteen entries are put in the table, holding positions 0 to 12 with no gaps, so this count
	 * is one more than the highest position.
	 */
	public static int getWidgetsCount() {
		return WIDGET_WRAPPER.size();
	}

	/**
	 * Ends with a dot after the package prefix, so it is a prefix rather than a complete app id.
	 */
	public static final String PLAY_STORE_APP_URI = "market://details?id=fr.beldelin.wear.watch.";

	/**
	 * SKUs come in pairs: each plain name has a variant with an added "w" prefix.
	 */
	public static final String SKU_BEER = "sku_beer";
	public static final String SKU_WBEER = "sku_wbeer";
	public static final String SKU_CANDY = "sku_candy";
	public static final String SKU_WCANDY = "sku_wcandy";
	public static final String SKU_WINE = "sku_wine";
	public static final String SKU_WWINE = "sku_wwine";
	public static final String SKU_CHEESE = "sku_cheese";
	public static final String SKU_WCHEESE = "sku_wcheese";
}

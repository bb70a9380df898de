/*
 * Builds the list of display-setting rows (colours, background, needles, battery widgets, second
 * dots, sweeping hand) from the fetched configuration DataMap and passes it to setData. Each row
 * is given its key, the DataMap to read from, a default value and its resources.
 */
package fr.beldelin.wear.watch.dmax.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.dmax.R;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;

public class SettingsDisplayActivity extends AbstractSettingsActivity {
	@Override
	protected void onFetched(DataMap dataMap) {
		final ArrayList<ConfigData.ConfigItemType> configItems = new ArrayList<>();

		// The premium-access result is read once per fetch. It is passed as the first argument to
		// the blend colour, background, and sweeping-hand rows. Every other row here passes true
		// instead.
		boolean canAcces = AbstractMainSettingsActivity.canAccessPremiumSettings();

		configItems.add(new ConfigData.ColorConfigItem(true, "ELEMENTS_COLOR",dataMap, getResources().getColor(R.color.red600_color_widgets_center), R.array.color_main_array, R.string.elementsColor));
		configItems.add(new ConfigData.ColorConfigItem(true, "DIGIT_TEXT_COLOR",dataMap, getResources().getColor(R.color.digital), R.array.color_main_array, R.string.textColor));
		configItems.add(new ConfigData.ColorConfigItem(true, "BG_COLOR",dataMap, getResources().getColor(R.color.digitalbg), R.array.color_main_array, R.string.bgColor));
		// 0xffffffff is an ARGB int: fully opaque white. It uses the blend palette array rather
		// than the main colour array that the three rows above share.
		configItems.add(new ConfigData.ColorConfigItem(canAcces, "BG_BLEND_COLOR", dataMap, 0xffffffff, R.array.color_background_blend, R.string.bgBlendColor));
		// Default 8 is an index into the background arrays. The row takes both a string array and
		// a second array for the same choices.
		configItems.add(new ConfigData.SpinnerConfigItem(canAcces, "BACKGROUND_IDX", dataMap, 8, R.string.backgroundIdx, R.array.bg_str_arrays, R.array.bg_arrays));

		// Switch defaults are ints: 1 for on, 0 for off. These literal keys match
		// BaseConfig.KEY_NEEDLES, KEY_WIDGET_HIDE_BATTERY_M/W, KEY_SECOND_DOTS and
		// KEY_SMOOTH_ANIM, so they must stay in step.
		configItems.add(new ConfigData.SwitchConfigItem(true, "NEEDLES",dataMap, 1, R.string.needles));

		configItems.add(new ConfigData.SwitchConfigItem(true, "WIDGET_HIDE_BATTERY_M",dataMap, 0, R.string.hideBattM));
		configItems.add(new ConfigData.SwitchConfigItem(true, "WIDGET_HIDE_BATTERY_W",dataMap, 0, R.string.hideBattW));

		configItems.add(new ConfigData.SwitchConfigItem(true,"SECOND_DOTS",dataMap, 1, R.string.secondDots));
		configItems.add(new ConfigData.SwitchConfigItem(canAcces, "SMOOTH_ANIM",dataMap, 0, R.string.sweepingHand));

		setData(configItems);

	}
}

/*
 * Builds the widget settings rows from the fetched configuration DataMap, with one of two layouts
 * chosen by AbstractMainSettingsActivity.mIsIphone. In the first layout, three button rows each
 * write WIDGET_TYPE_COMPLICATION under their slot key with
 * WatchFaceUtil.overwriteKeysInConfigDataMap. They then open the system complication provider
 * chooser through startComplicationChooser, using slot ids 0, 1 and 2. In the other layout, there
 * is a help text, a button that opens CompanionCheckActivity, and three widget-type spinners. Both
 * layouts end with the tint and hide complication switches, and then the list goes to setData.
 */
package fr.beldelin.wear.watch.dmax.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.view.View;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.dmax.R;
import fr.beldelin.wear.watch.dmax.WatchFaceService;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.activity.CompanionCheckActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.ComplicationRequestActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

import java.util.ArrayList;

public class SettingsWidgetActivity extends AbstractSettingsActivity {

	@Override
	protected void onFetched(DataMap dataMap) {
		final ArrayList<ConfigData.ConfigItemType> configItems = new ArrayList<>();

		// The feature path is read once here and captured by the click listeners below, so every
		// write made from a button uses the path current at fetch time.
		final String feature = AbstractWearApplication.getInstance().getFeaturePath();
		boolean canAcces = AbstractMainSettingsActivity.canAccessPremiumSettings();

		// In this branch the three rows have an empty key and act only through their listeners, so
		// no widget spinner is shown for the left, center and right slots.
		if(AbstractMainSettingsActivity.mIsIphone) {
			configItems.add(new ConfigData.RowButtonConfigItem(canAcces, "", dataMap, R.string.widgetLeft, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DataMap map = new DataMap();
					// Each listener stores the slot's widget type before launching the chooser.
					// The slot keys (WIDGET_LEFT, WIDGET_CENTER, WIDGET_RIGHT) and complication
					// ids (0, 1, 2) are paired by position: left is 0, center is 1, right is 2.
					map.putInt("WIDGET_LEFT",BaseConfig.WIDGET_TYPE_COMPLICATION);
					WatchFaceUtil.overwriteKeysInConfigDataMap(SettingsWidgetActivity.this, feature, map, null);
					startComplicationChooser(0);
				}
			}));
			configItems.add(new ConfigData.RowButtonConfigItem(canAcces, "", dataMap, R.string.widgetCenter, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DataMap map = new DataMap();
					map.putInt("WIDGET_CENTER",BaseConfig.WIDGET_TYPE_COMPLICATION);
					WatchFaceUtil.overwriteKeysInConfigDataMap(SettingsWidgetActivity.this, feature, map, null);
					startComplicationChooser(1);
				}
			}));
			configItems.add(new ConfigData.RowButtonConfigItem(canAcces, "", dataMap, R.string.widgetRight, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DataMap map = new DataMap();
					map.putInt("WIDGET_RIGHT",BaseConfig.WIDGET_TYPE_COMPLICATION);
					WatchFaceUtil.overwriteKeysInConfigDataMap(SettingsWidgetActivity.this, feature, map, null);
					startComplicationChooser(2);
				}
			}));
		} else {
			// Rows built without a premium flag take no canAcces argument, unlike the spinners and
			// switches.
			configItems.add(new ConfigData.HelperConfigItem("", dataMap, R.string.widgetsDesc2));

			configItems.add(new ConfigData.ButtonConfigItem("", dataMap, R.string.checkWidget, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SettingsWidgetActivity.this, CompanionCheckActivity.class);
					startActivity(intent);
				}
			}));

			// Defaults differ per slot: left and right start at WIDGET_TYPE_NONE (7), while center
			// starts at WIDGET_TYPE_WEATHER (0). All three share the same name and drawable
			// arrays.
			configItems.add(new ConfigData.SpinnerConfigItem(canAcces, "WIDGET_LEFT", dataMap, BaseConfig.WIDGET_TYPE_NONE, R.string.widgetLeft, R.array.widget_arrays, R.array.widget_drawable_arrays).asWidgetConfig());
			configItems.add(new ConfigData.SpinnerConfigItem(canAcces, "WIDGET_CENTER", dataMap, BaseConfig.WIDGET_TYPE_WEATHER, R.string.widgetCenter, R.array.widget_arrays, R.array.widget_drawable_arrays).asWidgetConfig());
			configItems.add(new ConfigData.SpinnerConfigItem(canAcces, "WIDGET_RIGHT", dataMap, BaseConfig.WIDGET_TYPE_NONE, R.string.widgetRight, R.array.widget_arrays, R.array.widget_drawable_arrays).asWidgetConfig());
			configItems.add(new ConfigData.InnerHelperConfigItem("", dataMap, R.string.widgetComplicationDesc));
		}

		// Added in both layouts, each switch followed by its own description row.
		configItems.add(new ConfigData.SwitchConfigItem(canAcces, BaseConfig.KEY_WIDGET_COMPLICATION_TINT, dataMap, 0, R.string.tintComplication));
		configItems.add(new ConfigData.InnerHelperConfigItem("", dataMap, R.string.tintComplicationDesc));
		configItems.add(new ConfigData.SwitchConfigItem(canAcces, BaseConfig.KEY_WIDGET_COMPLICATION_HIDE, dataMap, 0, R.string.hideComplication));
		configItems.add(new ConfigData.InnerHelperConfigItem("", dataMap, R.string.hideComplicationDesc));

		setData(configItems);

	}

	/**
	 * Wraps ComplicationHelperActivity's provider chooser intent for WatchFaceService. The
	 * supported types come from ComplicationRequestActivity for the same id, so the id must be one
	 * that activity recognises. Request code 1 is used for every slot, so the slot cannot be told
	 * apart from the request code alone.
	 */
	private void startComplicationChooser(int complicationId) {
		startActivityForResult(
				ComplicationHelperActivity.createProviderChooserHelperIntent(
						getApplicationContext(),
						// Watchface service to provide complications.
						new ComponentName(getApplicationContext(), WatchFaceService.class),
						// Id of complication to edit.
						complicationId,
						// Complication types supported in this API.
						ComplicationRequestActivity.getComplicationSupportedTypes(complicationId)),
				1);
	}
}

/*
 * Builds the companion settings screen as a run of cards, filled in call order with pickers. Each
 * picker is tied to a string key and most read the incoming DataMap. The inherited mForWatch flag
 * decides whether watch-only pickers are added: widgets, shortcuts, heart refresh, distance, the
 * whole ambient card, vibration, layout switches and the interactivity card. The class also
 * supplies the purchase key, a preset fragment, and true for both the ad and premium checks.
 */
package fr.beldelin.wear.watch.dmax;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.common.WatchFaceConfig;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.frameworkmobile.activity.config.AbstractWatchFaceCompanionConfigActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.maps.MapsActivity;
import fr.beldelin.wear.watch.frameworkmobile.preset.AbstractPresetFragment;

public class WatchFaceCompanionConfigActivity extends AbstractWatchFaceCompanionConfigActivity {

    @Override
    protected String getInAppPurchasePublicKey() {
        // The key is kept as three constants joined in this fixed order, so reordering them yields
        // a different string.
        return WatchFaceConfig.base64EncodedPublicKey1 + WatchFaceConfig.base64EncodedPublicKey2
                + WatchFaceConfig.base64EncodedPublicKey3;
    }

    @Override
    protected AbstractPresetFragment getPresetFragmentInstance() {
        // Returns a new fragment on each call rather than reusing one.
        return new PresetFragment();
    }

    @Override
    protected void setUpAllPickersImpl(DataMap config) {
        // Cards appear in the order they are created, and the variable is reassigned for each new
        // card, so every picker lands on the card created most recently.
        CardContainer cardContainer = addCard(R.string.titleVisual, false, true);
        // Each picker is bound to its string key, so renaming a key such as BACKGROUND_IDX
        // detaches it from values already stored under the old name.
        addThumb(cardContainer, true, R.string.backgroundIdx, R.array.bg_arrays, "BACKGROUND_IDX", config, 8);
        // Colour pickers end with a colour resource id, not a plain index like the thumb and
        // switch pickers.
        addColor(cardContainer, false, R.string.bgColor, R.array.color_main_array, "BG_COLOR", config, R.color.digitalbg);
        addColor(cardContainer, false, R.string.elementsColor, R.array.color_main_array, "ELEMENTS_COLOR", config, R.color.red600_color_widgets_center);
        addColor(cardContainer, false, R.string.textColor, R.array.color_main_array, "DIGIT_TEXT_COLOR", config, R.color.digital);
        // Unlike the colour pickers above, this overload takes an extra description string.
        addColor(cardContainer, true, R.string.bgBlendColor, R.string.blendDesc, R.array.color_background_blend, "BG_BLEND_COLOR", config, R.color.noblend);
        addSwitch(cardContainer, false, R.string.needles, "NEEDLES", config, 1);
        // Second dots and the sweeping hand are offered only when mForWatch is set. Otherwise the
        // visual card ends at the needles switch.
        if (mForWatch) {
            addSwitch(cardContainer, false, R.string.secondDots, "SECOND_DOTS", config, 1);
            addSwitch(cardContainer, true, R.string.sweepingHand, "SMOOTH_ANIM", config, 0);
        }

        // Widget slots, the extra-data info and the fit connection are watch-only. The two battery
        // switches and the background restriction entry are added in both modes.
        cardContainer = addCard(R.string.titleWidgets, true, true);
        if (mForWatch) {
            addWidgetSpinner(cardContainer, true, R.string.widgetLeft, R.array.widget_arrays, true, "WIDGET_LEFT", config, BaseConfig.WIDGET_TYPE_NONE);
            // The centre slot passes WIDGET_TYPE_WEATHER, while both side slots pass
            // WIDGET_TYPE_NONE.
            addWidgetSpinner(cardContainer, true, R.string.widgetCenter, R.array.widget_arrays, true, "WIDGET_CENTER", config, BaseConfig.WIDGET_TYPE_WEATHER);
            addWidgetSpinner(cardContainer, true, R.string.widgetRight, R.array.widget_arrays, true, "WIDGET_RIGHT", config, BaseConfig.WIDGET_TYPE_NONE);
            addInfo(cardContainer, R.string.moreData, R.string.moreDataSmall, R.string.moreDataDesc);
            addFitConnection(cardContainer);
        }
        addSwitch(cardContainer, true, R.string.hideBattW, "WIDGET_HIDE_BATTERY_W", config, 0);
        addSwitch(cardContainer, true, R.string.hideBattM, "WIDGET_HIDE_BATTERY_M", config, 0);
        addBackgroundRestriction(cardContainer);

        // When mForWatch is false, this card holds only the SHORTCUT_HIDE switch, because the
        // descriptor and the four corner spinners are skipped.
        cardContainer = addCard(R.string.titleShortcuts, true, true);
        if (mForWatch) {
            addDescriptor(cardContainer, R.string.shortcutsDesc);
            addSpinner(cardContainer, true, R.string.shortcutTLeft, R.array.shortcut_arrays, "SHORTCUT_TLEFT", config, BaseConfig.SHORTCUT_FLASHLIGHT);
            addSpinner(cardContainer, true, R.string.shortcutTRight, R.array.shortcut_arrays, "SHORTCUT_TRIGHT", config, BaseConfig.SHORTCUT_TIMER);
            addSpinner(cardContainer, true, R.string.shortcutBLeft, R.array.shortcut_arrays, "SHORTCUT_BLEFT", config, BaseConfig.SHORTCUT_DESKCLOCK);
            addSpinner(cardContainer, true, R.string.shortcutBRight, R.array.shortcut_arrays, "SHORTCUT_BRIGHT", config, BaseConfig.SHORTCUT_STOPWATCH);
        }
        addSwitch(cardContainer, true, R.string.hideShortcut, "SHORTCUT_HIDE", config, 0);

        // Uses the two-argument addCard overload, unlike the three-argument calls above.
        cardContainer = addCard(R.string.titleRefresh, true);
        addSpinner(cardContainer, false, R.string.weatherRefresh, R.array.weatherRefresh_arrays, "WEATHER_REFRESH", config, 1);
        if (mForWatch) {
            addSpinner(cardContainer, false, R.string.heartRefresh, R.array.heartRefresh_arrays, "HEART_REFRESH", config, 1);
        }

        cardContainer = addCard(R.string.titleUnits, true);
        addSpinner(cardContainer, false, R.string.weatherUnit, R.array.weatherUnit_arrays, "WEATHER_UNIT", config, 0);
        // The ambient card is created inside this branch, so without mForWatch no ambient card
        // exists. The weather card below is still created in both modes.
        if (mForWatch) {
            addSpinner(cardContainer, false, R.string.distanceUnit, R.array.distanceUnit_arrays, "DISTANCE_UNIT", config, 0);

            cardContainer = addCard(R.string.titleAmbient, true);
            addSpinner(cardContainer, true, R.string.ambientFull, R.string.ambientFullDesc, R.array.ambientFull_arrays, "AMBIENT_FULL", config, 0);
            addColor(cardContainer, false, R.string.ambientColor, R.string.ambientColorDesc, R.array.color_ambient_array, "AMBIENT_LUMINOSITY", config, R.color.white);
            addSwitch(cardContainer, false, R.string.ambientDeco, "AMBIENT_DECO", config, 1);
            addSwitch(cardContainer, false, R.string.needlesamb, "NEEDLESAMB", config, 1);
            addSwitch(cardContainer, false, R.string.digitalamb, "DIGITALAMB", config, 1);
            addSwitch(cardContainer, false, R.string.batteryamb, "BATTERYAMB", config, 1);
            addSwitch(cardContainer, false, R.string.dateamb, "DATEAMB", config, 1);
            // Unlike the ambient switches above, this one takes an extra description string.
            addSwitch(cardContainer, true, R.string.ambientKeep, R.string.ambientKeepDesc, "AMBIENT_KEEP", config, 0);
        }

        cardContainer = addCard(R.string.titleWeather, true);
        // No DataMap is passed here or to the provider spinner below, so these two pickers do not
        // read from config. The click listener opens MapsActivity using the clicked view's
        // context.
        addSwitchForButton(cardContainer, true, R.string.position, R.string.positionDesc, "WEATHER_POSITION_MANUAL", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MapsActivity.class);
                v.getContext().startActivity(intent);
            }
        });
        addPrefSpinner(cardContainer, false, R.string.weatherProviderTitle, R.string.weatherProviderDesc, R.array.wprovider_arrays, "WEATHER_PROVIDER", 0);
        // The update-now button comes after the provider spinner in this card.
        addUpdateWeatherNowButton(cardContainer);

        cardContainer = addCard(R.string.titleGeneral, true);
        // Timezone entries come from a TimezonePopulateRunnable instead of an array resource.
        addSpinner(cardContainer, true, R.string.timezone, new TimezonePopulateRunnable(), "TIMEZONE", config, 0);
        // The driver name field passes the app_name_wf string resource where other pickers pass a
        // number.
        addEditText(cardContainer, true, R.string.driverName, "DRIVER_NAME", config, R.string.app_name_wf);
        addSwitch(cardContainer, false, R.string.brandName, "BRAND_NAME", config, 1);
        addSwitch(cardContainer, false, R.string.date, "EUROPEAN_DATE", config, 0);
        addSwitch(cardContainer, false, R.string.dateForcedUS, "FORCED_US_DATE", config, 0);
        addSwitch(cardContainer, false, R.string.smalldate, "SMALL_DATE", config, 0);
        addSwitch(cardContainer, false, R.string.twelveMode, "TWELVE_MODE", config, 0);
        addSwitch(cardContainer, false, R.string.leadingZero, "LEADING_ZERO", config, 0);
        if (mForWatch) {
            addSpinner(cardContainer, false, R.string.screenOn, R.string.screenOnDesc, R.array.screenOn_arrays, "SCREEN_ON_DURATION", config, 0);
            addSwitch(cardContainer, false, R.string.vibrateBlueTooth, "VIBRATE_BLUETOOTH", config, 0);
            addSwitch(cardContainer, false, R.string.vibrate, "VIBRATE", config, 0);
            // Called between the VIBRATE switch and the hours selector, so that position in the
            // sequence must be kept.
            forceNoSeparator(cardContainer);
            // A single selector is bound to two keys, VIBRATE_FROM and VIBRATE_TO, with 0 passed
            // for each.
            addHoursSelector(cardContainer, "VIBRATE_FROM", "VIBRATE_TO", config, 0, 0);
            addSwitch(cardContainer, false, R.string.lefty, "LEFTY", config, 0);
            addSwitch(cardContainer, false, R.string.bigCard, "BIG_CARD", config, 0);
            addSwitch(cardContainer, false, R.string.transCard, "TRANSLUCENT_CARD", config, 0);
            addSwitch(cardContainer, false, R.string.hideAmbCard, "AMBIENT_HIDDEN_CARD", config, 0);
            // The premium sync button closes the general card, and only in watch mode.
            addSyncPremiumNowButton(cardContainer, true);

            // The interactivity card exists only with mForWatch, so in the other mode the general
            // card is the last one built here.
            cardContainer = addCard(R.string.titleInteractiv, true, true);
            addDescriptor(cardContainer, R.string.interactivDesc);
            addSpinner(cardContainer, true, R.string.interactivWidget, R.array.interactivity_arrays, "INTERACTIV_MODE", config, 2);
            addSwitch(cardContainer, true, R.string.touchAreas, "TOUCH_AREAS", config, 0);
            addSwitch(cardContainer, true, R.string.locker, R.string.lockerDesc, "LOCKER", config, 0);
        }

        // The inherited implementation runs after every card above has been added.
        super.setUpAllPickersImpl(config);
    }

    @Override
    public boolean isAdBased() {
        // Unconditionally true, with no check of purchase state.
        return true;
    }

    @Override
    public boolean isPremiumBased() {
        return true;
    }
}

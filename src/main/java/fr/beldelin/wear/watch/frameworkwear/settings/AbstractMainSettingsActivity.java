package fr.beldelin.wear.watch.frameworkwear.settings;

import androidx.preference.PreferenceManager;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.InAppPremiumManager;

/**
 * The watch's main settings screen is not here: only what its sub-screens read.
 */
public abstract class AbstractMainSettingsActivity extends AbstractSettingsActivity {

    /** True when the watch is paired with an iPhone. */
    public static boolean mIsIphone = false;

    /**
     * True when premium is saved, as the purchase or the phone saves it.
     */
    public static boolean canAccessPremiumSettings() {
        return PreferenceManager.getDefaultSharedPreferences(AbstractApplication.getInstance())
                .getBoolean(InAppPremiumManager.PREMIUM_PREF, false);
    }
}

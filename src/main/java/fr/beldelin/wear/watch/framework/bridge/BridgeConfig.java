/*
 * Holds the face's settings that the painter reads, each stored by updateUiForKey from its
 * BaseConfig key. Int keys go through one switch and the text key has its own overload. A caller
 * can try this config first and use the returned boolean to decide whether to pass the key on to
 * something else. Each getter returns its default until its key arrives.
 */
package fr.beldelin.wear.watch.framework.bridge;

import fr.beldelin.wear.watch.framework.BaseConfig;

/**
 * The face's settings that the painter reads, each fed by its config key. Defaults are those of
 * the settings screen.
 */
public class BridgeConfig {

    /**
     * The only two int settings, kept as the raw value; no range is checked here.
     */
    private int mAmbientFull = 0;
    private int mSecondTimezone = 0;
    /**
     * The boolean settings are all set from an int value through the switch below.
     */
    private boolean mLeadingZero = false;
    private boolean mTwelveMode = false;
    private boolean mSmallDate = false;
    private boolean mEuropeanDate = false;
    private boolean mForcedUsDate = false;
    /**
     * These three ambient settings, like the needles, dots, decoration and brand name, start on.
     */
    private boolean mDateAmb = true;
    private boolean mDigitalAmb = true;
    private boolean mBatteryAmb = true;
    private boolean mDisplaySecondDots = true;
    private boolean mHideBattW = false;
    private boolean mHideBattM = false;
    private boolean mShortcutHide = false;
    private boolean mLockerActivated = false;
    private boolean mNeedles = true;
    private boolean mNeedlesAmb = true;
    private boolean mSmoothAnim = false;
    private boolean mAmbientDeco = true;
    private boolean mBrandName = true;
    private String mWfName = "";

    /**
     * Takes the value of an int key; returns false when the key is not one of the config's.
     */
    public boolean updateUiForKey(String configKey, int value) {
        // Any non-zero value turns a switch on. For example, both 2 and -1 give true and 0 gives
        // false.
        boolean on = value != 0;
        // A switch on a String throws NullPointerException for a null key.
        switch (configKey) {
            case BaseConfig.KEY_AMBIENT_FULL: mAmbientFull = value; break;
            case BaseConfig.KEY_TIMEZONE: mSecondTimezone = value; break;
            case BaseConfig.KEY_LEADING_ZERO: mLeadingZero = on; break;
            case BaseConfig.KEY_TWELVE_MODE: mTwelveMode = on; break;
            case BaseConfig.KEY_SMALL_DATE: mSmallDate = on; break;
            case BaseConfig.KEY_EUROPEAN_DATE: mEuropeanDate = on; break;
            case BaseConfig.KEY_FORCED_US_DATE: mForcedUsDate = on; break;
            case BaseConfig.KEY_DATEAMB: mDateAmb = on; break;
            case BaseConfig.KEY_DIGITALAMB: mDigitalAmb = on; break;
            case BaseConfig.KEY_BATTERYAMB: mBatteryAmb = on; break;
            case BaseConfig.KEY_SECOND_DOTS: mDisplaySecondDots = on; break;
            case BaseConfig.KEY_WIDGET_HIDE_BATTERY_W: mHideBattW = on; break;
            case BaseConfig.KEY_WIDGET_HIDE_BATTERY_M: mHideBattM = on; break;
            case BaseConfig.KEY_SHORTCUT_HIDE: mShortcutHide = on; break;
            case BaseConfig.KEY_LOCKER: mLockerActivated = on; break;
            case BaseConfig.KEY_NEEDLES: mNeedles = on; break;
            case BaseConfig.KEY_NEEDLESAMB: mNeedlesAmb = on; break;
            case BaseConfig.KEY_SMOOTH_ANIM: mSmoothAnim = on; break;
            case BaseConfig.KEY_AMBIENT_DECO: mAmbientDeco = on; break;
            case BaseConfig.KEY_BRAND_NAME: mBrandName = on; break;
            // An unknown key changes nothing and returns false, so the caller can hand it on, for
            // example to the painter's updateUiForKey.
            default: return false;
        }
        return true;
    }

    /**
     * Takes the value of a text key; returns false when the key is not one of the config's.
     */
    public boolean updateUiForKey(String configKey, String value) {
        // Calling equals on the constant makes a null key return false instead of throwing. The
        // value is stored as given.
        if (BaseConfig.KEY_DRIVER_NAME.equals(configKey)) {
            mWfName = value;
            return true;
        }
        return false;
    }

    /**
     * Each getter returns the last stored value, or the default above.
     */
    public int getAmbientFull() { return mAmbientFull; }
    public int getSecondTimezone() { return mSecondTimezone; }
    public boolean getLeadingZero() { return mLeadingZero; }
    public boolean getTwelveMode() { return mTwelveMode; }
    public boolean getSmallDate() { return mSmallDate; }
    public boolean getEuropeanDate() { return mEuropeanDate; }
    public boolean getForcedUsDate() { return mForcedUsDate; }
    public boolean getDateAmb() { return mDateAmb; }
    public boolean getDigitalAmb() { return mDigitalAmb; }
    public boolean getBatteryAmb() { return mBatteryAmb; }
    public boolean getDisplaySecondDots() { return mDisplaySecondDots; }
    public boolean getHideBattW() { return mHideBattW; }
    public boolean getHideBattM() { return mHideBattM; }
    public boolean getShortcutHide() { return mShortcutHide; }
    public boolean getLockerActivated() { return mLockerActivated; }
    public boolean getNeedles() { return mNeedles; }
    public boolean getNeedlesAmb() { return mNeedlesAmb; }
    public boolean getSmoothAnim() { return mSmoothAnim; }
    public boolean getAmbientDeco() { return mAmbientDeco; }
    public boolean getBrandName() { return mBrandName; }
    public String getWfName() { return mWfName; }
}

package fr.beldelin.wear.watch.frameworkmobile;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;

import fr.beldelin.wear.watch.framework.AbstractApplication;

/**
 * Base for android application.
 */
public abstract class AbstractMobileApplication extends AbstractApplication {

    private SharedPreferences mPrefs;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Prefs are read from the application context, so getPrefs() returns null until onCreate
        // has run.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed after the base context is attached and before any class from
        // a secondary dex is loaded, which is why it sits here rather than in onCreate.
        MultiDex.install(this);
    }

    /**
     * Returns the application singleton.
     * @return
     */
    public static AbstractMobileApplication getInstance() {
        // The cast assumes the running application extends this class; on a wear-only application
        // it would throw ClassCastException.
        return (AbstractMobileApplication)mInstance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWear() {
        return false;
    }

    /**
     * The class returned here must expose a public (Context, Boolean) constructor, because
     * create() looks it up by reflection with exactly those parameter types.
     */
    public abstract Class<?> getWatchFaceViewClass();

    /**
     * Returns main activity (each watch face class has to implement
     * this function).
     * @return
     */
    public abstract Class<?> getWelcomeClass();

    /**
     * Returns configuration activity (each watch face class has to implement
     * this function).
     * @return
     */
    public abstract Class<?> getConfigClass();

    /**
     * Returns the ad application id.
     * @return
     */
    public abstract String getAdAppId();

    /**
     * Returns the ad unit id.
     */
    public abstract String getAdUnitId();

    /**
     * Returns Open Weather Map API key.
     *
     * @return
     */
    public abstract String getOwmId();

    /**
     * Returns the icon preview of the watchface.
     *
     */
    public abstract int getPreviewIcon();

    /**
     * Returns Wearable capability used by this wear application
     * to publish it on hybrid connection.
     *
     * @return
     */
    public abstract String getWearCapability();

    /**
     * Returns the default shared preferences.
     *
     * @return
     */
    public SharedPreferences getPrefs() {
        return mPrefs;
    }
}

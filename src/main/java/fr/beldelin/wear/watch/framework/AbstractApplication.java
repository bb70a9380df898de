package fr.beldelin.wear.watch.framework;

import android.app.Application;

/**
 * Base for the phone and the watch applications.
 */
public abstract class AbstractApplication extends Application {

    /**
     * Set in onCreate and static so that code without a Context can reach the application. It is
     * null before onCreate runs.
     */
    protected static AbstractApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * Returns the application singleton, null until onCreate has run.
     */
    public static AbstractApplication getInstance() {
        return mInstance;
    }

    /**
     * Returns the name of the watch face.
     */
    public abstract String getAppName();

    /**
     * Returns the name of the watch face as shown by the watch.
     */
    public abstract String getAppNameWF();

    /**
     * Returns true on the watch, false on the phone.
     */
    public abstract boolean isWear();

    /**
     * Returns the last part of the package name, e.g. dmax.
     */
    public String getShortPackageName() {
        String packageName = getPackageName();
        // With no dot, lastIndexOf gives -1 and the whole name is returned. For example, x.y.dmax
        // gives dmax.
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    /**
     * Returns the path prefix of every message to and from the watch.
     */
    public String getFeaturePath() {
        return BaseConfig.BASE_PATH_WITH_FEATURE + getShortPackageName();
    }

    /**
     * Returns the Play Store page of this watch face.
     */
    public String getPlayStoreUri() {
        return BaseConfig.PLAY_STORE_APP_URI + getShortPackageName();
    }
}

/*
 * Supplies the inherited mobile application base with app-specific values. Most getters read a
 * fixed string resource: the wear capability, the weather service id, the ad app and unit ids, and
 * two app names. The rest return the preview drawable id or the classes for configuration, watch
 * face view and welcome screen. To change any of them, edit these resources or return values.
 */
package fr.beldelin.wear.watch.dmax;

import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;

public class MobileApplication extends AbstractMobileApplication {

    @Override
    public String getWearCapability() {
        return getResources().getString(R.string.capabilityWear);
    }

    @Override
    public Class<?> getConfigClass() {
        return WatchFaceCompanionConfigActivity.class;
    }

    @Override
    public Class<?> getWatchFaceViewClass() {
        return WatchFaceView.class;
    }

    @Override
    public Class<?> getWelcomeClass() {
        return WelcomeActivity.class;
    }

    @Override
    public String getOwmId() {
        return getResources().getString(R.string.openweatherID);
    }

    @Override
    public String getAdAppId() {
        return getResources().getString(R.string.adAppId);
    }

    @Override
    public String getAdUnitId() {
        return getResources().getString(R.string.adUnitId);
    }

    @Override
    public String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    @Override
    public String getAppNameWF() {
        return getResources().getString(R.string.app_name_wf);
    }

    @Override
    public int getPreviewIcon() {
        return R.drawable.preview_analog;
    }
}

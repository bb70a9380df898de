/*
 * Stores whether the welcome slider still has to be shown, as one boolean in a private
 * SharedPreferences file. A key never written reads as true, so a fresh install counts as a first
 * launch until setFirstTimeLaunch(false) runs.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.welcome;

import android.content.Context;
import android.content.SharedPreferences;

public class WelcomeSession {

    Context mContext;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "WELCOME_SLIDER";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunchV2";

    public WelcomeSession(Context context) {
        mContext = context;
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // apply updates the in-memory value at once and writes to disk in the background.
        editor.apply();
    }

    public boolean isFirstTimeLaunch() {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}

/*
 * Sends analytics events through one shared instance; each event carries its single value under
 * the analytics VALUE parameter.
 */
package fr.beldelin.wear.watch.framework.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import fr.beldelin.wear.watch.framework.AbstractApplication;

/**
 * Logs analytics events: an event name with one value.
 */
public class Firebase {

    private static final Firebase INSTANCE = new Firebase();

    public static Firebase getInstance() {
        return INSTANCE;
    }

    public void logEvent(String event, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.VALUE, value);
        // Analytics is looked up on each call with the application as context, so no activity is
        // held.
        FirebaseAnalytics.getInstance(AbstractApplication.getInstance()).logEvent(event, bundle);
    }
}

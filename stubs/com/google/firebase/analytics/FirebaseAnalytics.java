package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Analytics, whose events go to Google's servers and whose configuration is
 * not in the repository. Logged events are kept in this process, where a run or a test reads them
 * with {@link #getLoggedEvents()}, each as "name=value".
 */
public final class FirebaseAnalytics {

    public static final class Param {
        public static final String VALUE = "value";
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        // Only the value param is kept; other params are dropped.
        EVENTS.add(name + "=" + (params == null ? "" : params.getString(Param.VALUE)));
    }

    public static List<String> getLoggedEvents() {
        return new ArrayList<>(EVENTS);
    }
}

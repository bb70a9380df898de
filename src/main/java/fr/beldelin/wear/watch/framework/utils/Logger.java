/*
 * Static wrappers that pass a tag and message, plus a throwable for errors, straight to the
 * matching android.util.Log level, with no filtering or formatting.
 */
package fr.beldelin.wear.watch.framework.utils;

import android.util.Log;

/**
 * Logging over android.util.Log.
 */
public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}

/*
 * Sends tagged messages to android.util.Log at error or info level.
 */
package com.renlalio.trident.app.frameworks.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class Logger {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}

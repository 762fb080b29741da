package com.brivono.ocrlib.util;

import android.util.Log;

/**
 * The library's log, written through android.util.Log.
 */
public class Logger {

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
    }

    /**
     * Called when a scan screen closes; android.util.Log holds nothing to release.
     */
    public static void release() {
    }
}

package com.brivono.facelib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    public static final ThreadUtils instance = new ThreadUtils();

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public void runOnUiThread(Context context, Runnable runnable) {
        Looper mainLooper = context.getMainLooper();
        if (Looper.myLooper() == mainLooper) {
            runnable.run();
        } else {
            new Handler(mainLooper).post(runnable);
        }
    }
}

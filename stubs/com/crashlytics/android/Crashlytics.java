// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics SDK, not served): writes to logcat.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    /**
     * Writes to logcat only; the real SDK records a non-fatal report.
     */
    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}

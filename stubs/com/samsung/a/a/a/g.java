package com.samsung.a.a.a;

import android.app.Application;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics tracker (kept under the shrunk name the app calls). Analytics is not
 * rebuilt here: set-up is remembered and each event is written to the log.
 */
public class g {
    private static final String TAG = "Analytics";
    private static final g sInstance = new g();

    public static void a(Application application, b config) {
        Log.d(TAG, "set up for " + application.getPackageName() + " with " + config.mValues);
    }

    public static g a() {
        return sInstance;
    }

    public int a(Map<String, String> event) {
        Log.d(TAG, "event " + event);
        return 0;
    }
}

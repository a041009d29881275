package com.samsung.android.util;

import android.util.Log;

/**
 * Stand-in for the phone maker's log class, which this host lacks: writes to android.util.Log.
 */
public class SemLog {
    public static int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int secD(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int secE(String tag, String msg) {
        return Log.e(tag, msg);
    }
}

/*
 * Wraps Android logging with a "UsbBackup." tag prefix and sends feature-usage records as a
 * broadcast to a separate provider package. insertLog fills a ContentValues with this app's
 * package, the feature name and an optional value, and sends it only when the context is non-null
 * and the device's floating-feature flag for survey mode is on.
 */
package com.sec.android.autobackup.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.app.floatingfeature.SFloatingFeature;

public class LogUtil {
    public static final String APP_PKG = "com.sec.android.autobackup";
    public static final String SFLOATING_ACTION = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";
    public static final String SFLOATING_APPID = "app_id";
    public static final String SFLOATING_DATA = "data";
    public static final String SFLOATING_FEATURE = "feature";
    public static final String SFLOATING_MODE = "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE";
    public static final String SFLOATING_PKG = "com.samsung.android.providers.context";
    public static final String SFLOATING_VALUE = "value";
    
    public static void d(String tag, String msg) {
        Log.d("UsbBackup." + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.d("UsbBackup." + tag, msg);
    }

    public static void insertLog(Context context, String feature, long value) {
        if (context != null && SFloatingFeature.getInstance().getEnableStatus(SFLOATING_MODE)) {
            ContentValues values = new ContentValues();
            values.put(SFLOATING_APPID, APP_PKG);
            values.put(SFLOATING_FEATURE, feature);
            // A value of 0 or below leaves the value key out entirely, so the record then carries
            // only the app ID and feature.
            if (value > 0) {
                values.put(SFLOATING_VALUE, value);
            }
            Intent intent = new Intent();
            intent.setAction(SFLOATING_ACTION);
            intent.putExtra(SFLOATING_DATA, values);
            // setPackage limits delivery to receivers in that one package.
            intent.setPackage(SFLOATING_PKG);
            context.sendBroadcast(intent);
        }
    }
}

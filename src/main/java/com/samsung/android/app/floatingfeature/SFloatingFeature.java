/*
 * Wraps a platform feature store that is looked up by reflection, so callers can query boolean,
 * string and integer features whether or not the store exists. getInstance creates the single
 * instance lazily. Its constructor runs initSFloatingFeature, which loads the class by name, calls
 * its static getInstance and keeps the result only if it implements IFloatingFeature. Every getter
 * forwards to that target when it is present. It falls back to a default when the target is absent
 * or the call throws, and logs the exception.
 */
package com.samsung.android.app.floatingfeature;

import android.util.Log;

import com.samsung.android.feature.IFloatingFeature;

public final class SFloatingFeature {
    private static SFloatingFeature sInstance = null;
    private static final String TAG = "SFloatingFeature";
    private Class mFloatingFeatureClass = null;
    private IFloatingFeature mTarget = null;
    /**
     * Fallback values for the one-argument getters; getString, getInteger and getEnableStatus
     * return the same literals when no target answers.
     */
    public static final String STR_NOTAG = "";
    public static final int INT_NOTAG = -1;
    public static final boolean BOOL_NOTAG = false;

    /**
     * Any exception escaping initialization is swallowed, leaving mTarget null so isSupported
     * reports false.
     */
    private SFloatingFeature() {
        try {
            initSFloatingFeature();
        } catch (Exception e) {
        }
    }

    public static SFloatingFeature getInstance() {
        if (sInstance == null) {
            sInstance = new SFloatingFeature();
        }
        return sInstance;
    }

    public boolean isSupported() {
        return this.mTarget != null;
    }

    private void initSFloatingFeature() {
        try {
            this.mFloatingFeatureClass = Class.forName("com.samsung.android.feature.FloatingFeature");
            // Null parameter types and arguments select and call the no-argument getInstance; the
            // null receiver works only because that method is static.
            Object instance = this.mFloatingFeatureClass.getMethod("getInstance", (Class[]) null).invoke(null, (Object[]) null);
            if (instance instanceof IFloatingFeature) {
                this.mTarget = (IFloatingFeature) instance;
            }
        } catch (Exception e) {
            Log.w(TAG, e.toString());
        }
    }

    public boolean getEnableStatus(String key) {
        if (this.mTarget != null) {
            try {
                return this.mTarget.getEnableStatus(key);
            } catch (Exception e) {
                Log.w(TAG, e.toString());
            }
        }
        return false;
    }

    /**
     * Unlike the one-argument form, a failure here returns the caller's default rather than false.
     */
    public boolean getEnableStatus(String featureName, boolean defaultValue) {
        if (this.mTarget != null) {
            try {
                return this.mTarget.getEnableStatus(featureName, defaultValue);
            } catch (Exception e) {
                Log.w(TAG, e.toString());
            }
        }
        return defaultValue;
    }

    public String getString(String id) {
        if (this.mTarget != null) {
            try {
                return this.mTarget.getString(id);
            } catch (Exception e) {
                Log.w(TAG, e.toString());
            }
        }
        return "";
    }

    public String getString(String id, String aDefault) {
        if (this.mTarget != null) {
            try {
                return this.mTarget.getString(id, aDefault);
            } catch (Exception e) {
                Log.w(TAG, e.toString());
            }
        }
        return aDefault;
    }

    public int getInteger(String id) {
        if (this.mTarget != null) {
            try {
                return this.mTarget.getInteger(id);
            } catch (Exception e) {
                Log.w(TAG, e.toString());
            }
        }
        return -1;
    }

    public int getInteger(String id, int aDefault) {
        if (this.mTarget != null) {
            try {
                return this.mTarget.getInteger(id, aDefault);
            } catch (Exception e) {
                Log.w(TAG, e.toString());
            }
        }
        return aDefault;
    }
}

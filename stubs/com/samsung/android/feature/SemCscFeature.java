package com.samsung.android.feature;

/**
 * Stand-in for the phone maker's carrier-feature store, which this host lacks. It answers as a
 * phone with no carrier feature set: every string is empty.
 */
public class SemCscFeature {
    private static final SemCscFeature sInstance = new SemCscFeature();

    public static SemCscFeature getInstance() {
        return sInstance;
    }

    public String getString(String key) {
        return "";
    }
}

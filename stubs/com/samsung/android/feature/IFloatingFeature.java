package com.samsung.android.feature;

/**
 * Stand-in for the phone maker's feature-store interface, which this host lacks. Nothing on this
 * host implements it, so SFloatingFeature finds no store and answers with its fallbacks.
 */
public interface IFloatingFeature {
    boolean getEnableStatus(String key);

    boolean getEnableStatus(String key, boolean defaultValue);

    String getString(String key);

    String getString(String key, String defaultValue);

    int getInteger(String key);

    int getInteger(String key, int defaultValue);
}

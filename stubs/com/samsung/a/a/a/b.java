package com.samsung.a.a.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics configuration builder (shrunk name kept): holds the tracking id and
 * the version.
 */
public class b {
    final Map<String, String> mValues = new HashMap<>();

    public b a(String trackingId) {
        mValues.put("trackingId", trackingId);
        return this;
    }

    public b c(String version) {
        mValues.put("version", version);
        return this;
    }

    public b c() {
        return this;
    }
}

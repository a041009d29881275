package com.samsung.a.a.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics event builder (shrunk name kept): screen, event, detail and value
 * become one map.
 */
public class e {
    private final Map<String, String> mEvent = new HashMap<>();

    public e c(String screenId) {
        mEvent.put("screen", screenId);
        return this;
    }

    public e a(String eventName) {
        mEvent.put("event", eventName);
        return this;
    }

    public e b(String detail) {
        mEvent.put("detail", detail);
        return this;
    }

    public e a(long value) {
        mEvent.put("value", String.valueOf(value));
        return this;
    }

    public Map<String, String> b() {
        return mEvent;
    }
}

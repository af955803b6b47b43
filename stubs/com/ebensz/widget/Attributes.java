package com.ebensz.widget;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain stand-in for the vendor's pen SDK, which can't be had: the drawing attributes of an InkView, such as KEY_STROKE_COLOR and KEY_STROKE_WIDTH.
 */
public class Attributes {
    private final Map<String, Number> values = new HashMap<>();

    public void putValue(String key, int value) {
        values.put(key, value);
    }

    public void putValue(String key, float value) {
        values.put(key, value);
    }

    public int getInt(String key, int fallback) {
        Number value = values.get(key);
        return value == null ? fallback : value.intValue();
    }

    public float getFloat(String key, float fallback) {
        Number value = values.get(key);
        return value == null ? fallback : value.floatValue();
    }
}

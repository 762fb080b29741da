// Stand-in for React Native's bridge, which cannot run off a device: only what this project calls.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/** The map a module hands back to JavaScript. */
public class WritableMap {
    private final Map<String, Object> entries = new LinkedHashMap<>();

    public void putString(String key, String value) {
        entries.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        entries.put(key, value);
    }

    public boolean hasKey(String key) {
        return entries.containsKey(key);
    }

    public String getString(String key) {
        return (String) entries.get(key);
    }

    public boolean getBoolean(String key) {
        return (Boolean) entries.get(key);
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}

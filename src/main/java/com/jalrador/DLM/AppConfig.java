/*
 * Process-wide key/value settings in one shared instance; the setters and toJSON all lock it, so
 * toJSON returns a consistent snapshot as a JSON object.
 */
package com.jalrador.DLM;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    final Map<String, Object> values = new HashMap<>();

    AppConfig() {
    }

    public static AppConfig instance() {
        return instance;
    }

    public synchronized void setBool(String key, boolean value) {
        values.put(key, value);
    }

    public synchronized void set(String key, String value) {
        values.put(key, value);
    }

    synchronized JSONObject toJSON() {
        return new JSONObject(values);
    }
}

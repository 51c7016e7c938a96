package com.jalrador.DLM;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    final Map<String, String> values = new HashMap<>();

    AppConfig() {
    }

    public static AppConfig instance() { return instance; }

    public synchronized void setBool(String key, boolean value) { values.put(key, value ? "1" : "0"); }

    public synchronized void set(String key, String value) { values.put(key, value); }
}

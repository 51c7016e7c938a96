/*
 * Wraps SharedPreferences to store int values; apply() saves asynchronously, so write returns
 * before the value reaches disk.
 */
package com.jalrador.DLM;

import android.content.SharedPreferences;

public class Preferences {
    final SharedPreferences store;

    Preferences(SharedPreferences store) {
        this.store = store;
    }

    public void write(String key, int value) {
        store.edit().putInt(key, value).apply();
    }
}

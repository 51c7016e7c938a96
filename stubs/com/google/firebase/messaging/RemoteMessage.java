// Stand-in for Firebase's RemoteMessage: the message's bundle and its data, collected on first read.

package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        if (data == null) {
            ArrayMap<String, String> outData = new ArrayMap<>();
            for (String key : bundle.keySet()) {
                Object obj = bundle.get(key);
                // Non-string values are skipped.
                if (obj instanceof String) {
                    String str = (String) obj;
                    // Keys with the google. or gcm. prefix, plus from, message_type and
                    // collapse_key, are excluded, so only app payload keys remain.
                    if (!key.startsWith("google.") &&
                        !key.startsWith("gcm.") &&
                        !key.equals("from") &&
                        !key.equals("message_type") &&
                        !key.equals("collapse_key")) {
                        outData.put(key, str);
                    }
                }
            }
            data = outData;
        }
        return data;
    }
}

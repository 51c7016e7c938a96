package com.jalrador.services;

import android.os.Build;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import util.DeviceUtils;

/**
 * Refreshes content when a data message has action "update", and registers the device with each
 * token it is handed.
 */
public class PlayerFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Bundle inBundle = message.e;
        ArrayMap<String,String> outData;

        if (message.f == null) {
            // Data not extracted yet: collect the string entries of the bundle.
            outData = new ArrayMap<>();

            for (String key : inBundle.keySet()) {
                Object obj = inBundle.get(key);

                // Non-string values are skipped.
                if (obj instanceof String) {
                    String str = (String)obj;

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

            // Cache the extracted data on the message.
            message.f = outData;
        }

        Map<String,String> data = message.f;

        // The containsKey check keeps get() from returning null before equals(). Any other action
        // is ignored.
        if (data.containsKey("action") && data.get("action").equals("update")) {
            DeviceUtils.getInstance(this).contentManager.update();
        }
    }

    @Override
    public void g(String newToken)
    {
        // Registers the device model with the given token, asynchronously.
        DeviceUtils.getInstance(this).contentManager.registerDeviceAsync(Build.MODEL, newToken);
    }
}

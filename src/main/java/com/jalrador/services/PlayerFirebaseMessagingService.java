/*
 * Handles push messages: a data payload whose action is "update" makes the content manager update,
 * and each new push token is registered together with the device model.
 */
package com.jalrador.services;

import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import util.DeviceUtils;

public class PlayerFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String,String> data = message.getData();

        // Messages with no action, or with any other value, are ignored.
        if (data.containsKey("action") && data.get("action").equals("update")) {
            DeviceUtils.getInstance(this).contentManager.update();
        }
    }

    @Override
    public void onNewToken(String newToken)
    {
        DeviceUtils.getInstance(this).contentManager.registerDeviceAsync(Build.MODEL, newToken);
    }
}

// Stand-in for FirebaseMessaging: its auto-init setting, kept in the messaging preferences; switched
// on, the instance's token is made sure of on the executor of its token work.

package com.google.firebase.messaging;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final FirebaseApp app;
    private final Executor executor = Executors.newSingleThreadExecutor();

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        app.getApplicationContext().getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
                .edit().putBoolean("auto_init", enabled).apply();
        if (enabled) {
            executor.execute(() -> FirebaseInstanceId.getInstance().getInstanceId());
        }
    }
}

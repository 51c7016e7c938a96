// Stand-in for FirebaseMessaging: the app (a), its auto-init setting (c) and the executor of its
// token work (d).

package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public final w7.c_2 a;
    public final a_2 c;
    public final Executor d = Executors.newSingleThreadExecutor();

    // Stand-in for FirebaseMessaging's AutoInit: the setting (d), read on a() from the messaging
    // preferences; while unset, a handler (c) follows changes of the data collection default.
    public final class a_2 {
        public final c8.d_2 a;
        public c8.b_2 c;
        public Boolean d;
        private boolean initialized;

        a_2(c8.d_2 subscriber) {
            a = subscriber;
        }

        public synchronized void a() {
            if (initialized) {
                return;
            }
            SharedPreferences preferences = FirebaseMessaging.this.a.a.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
            d = preferences.contains("auto_init") ? preferences.getBoolean("auto_init", false) : null;
            if (d == null) {
                c = event -> {
                    if (((w7.a_2) event).enabled) {
                        FirebaseMessaging.this.d.execute(new l8.h(this));
                    }
                };
                a.b(w7.a_2.class, c);
            }
            initialized = true;
        }
    }

    private FirebaseMessaging(w7.c_2 app) {
        a = app;
        c = new a_2(app.subscriber);
    }

    public static synchronized FirebaseMessaging getInstance(w7.c_2 app) {
        if (instance == null || instance.a != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }
}

// Stand-in for FirebaseInstanceId: with no push server here, the instance's token is made on the
// device once and kept in its preferences; f() gives it through a completed Task.

package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final w7.c_2 app;

    private FirebaseInstanceId(w7.c_2 app) {
        this.app = app;
    }

    public static synchronized FirebaseInstanceId getInstance(w7.c_2 app) {
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    public Task<e8.g_2> f() {
        return Tasks.forResult(new e8.g_2(token()));
    }

    private synchronized String token() {
        SharedPreferences preferences = app.a.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}

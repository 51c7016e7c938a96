package com.jalrador.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Observable;

/**
 * Takes the action token from the install referrer ("token=..."), stores it as the pending action
 * token, as AuthProtocolHandlerActivity does, and tells the observers.
 */
public class InstallBroadcastReceiver extends BroadcastReceiver {
    public static final Observable observable = new Observable() {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        String actionToken = referrer == null ? null : Uri.parse("?" + referrer).getQueryParameter("token");
        if (actionToken != null) {
            SharedPreferences prefs = context.getSharedPreferences("ActionTokens", Context.MODE_PRIVATE);
            prefs.edit().putString("pending_action_token", actionToken).apply();
            observable.notifyObservers(actionToken);
        }
    }
}

// Stand-in for Firebase's RemoteMessage: the message's bundle (e) and its data (f, filled on first read).

package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public final class RemoteMessage {
    public final Bundle e;
    public Map<String, String> f;

    public RemoteMessage(Bundle bundle) {
        e = bundle;
    }
}

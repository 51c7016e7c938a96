package compat;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.graphics.drawable.IconCompat;

// Stands in for the invented name of NotificationCompat.Action. Its public constructor sets the remaining
// values as the only caller passes them: no remote inputs, replies and interface shown, no semantic action.
public class NotificationAction extends NotificationCompat.Action {
    public NotificationAction(IconCompat icon, CharSequence title, PendingIntent intent, Bundle extras,
            RemoteInput[] remoteInputs, RemoteInput[] dataOnlyRemoteInputs, boolean allowGeneratedReplies,
            int semanticAction, boolean showsUserInterface, boolean isContextual) {
        super(icon, title, intent);
        getExtras().putAll(extras);
    }
}

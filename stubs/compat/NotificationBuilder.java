package compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

// Stands in for the invented name of NotificationCompat.Builder: the fields the callers set are handed on
// to its setters when the notification is built.
public class NotificationBuilder extends NotificationCompat.Builder {
    public final Notification notification = new Notification();
    public PendingIntent contentIntent;
    public int visibility;
    public NotificationCompat.Style style;
    public int progressMax;
    public int progress;
    public boolean progressIndeterminate;
    public boolean showWhen = true;

    public NotificationBuilder(Context context, String channelId) {
        super(context, channelId);
    }

    public static CharSequence limitText(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    public void setFlag(int flag, boolean value) {
        if (flag == Notification.FLAG_ONGOING_EVENT) {
            setOngoing(value);
        } else if (flag == Notification.FLAG_AUTO_CANCEL) {
            setAutoCancel(value);
        }
    }

    @Override
    public Notification build() {
        setSmallIcon(notification.icon);
        setDeleteIntent(notification.deleteIntent);
        setContentIntent(contentIntent);
        setVisibility(visibility);
        setProgress(progressMax, progress, progressIndeterminate);
        setShowWhen(showWhen);
        return super.build();
    }
}

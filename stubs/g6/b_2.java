// Stand-in for ExoPlayer's DownloadNotificationHelper (minified g6.b_2): a(...) builds a download's
// end notification (icon, tap target, message, title) on its channel.

package g6;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

public final class b_2 {
    private final String channelId;

    public b_2(Context context, String channelId) {
        this.channelId = channelId;
    }

    public Notification a(Context context, int smallIcon, PendingIntent contentIntent, String message,
            int titleStringId) {
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(titleStringId == 0 ? null : context.getString(titleStringId))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .build();
    }
}

// Stand-in for ExoPlayer's DownloadNotificationHelper (minified g6.b_2): a(...) builds a download's
// end notification (icon, tap target, message, title) on its channel, b(...) the ongoing progress
// notification of the running downloads.

package g6;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.protectsoftware.player.R;

import java.util.List;

import n5.c_2;

/**
 * Builds download notifications on one channel: a() makes a plain one, with no title when the id
 * is 0. b() makes an ongoing one whose bar averages the percentages of state-2 downloads, so 40
 * and 60 give 50.
 */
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

    public Notification b(Context context, int smallIcon, PendingIntent contentIntent, String message,
            List<c_2> downloads) {
        int downloading = 0;
        float percent = 0;
        for (c_2 download : downloads) {
            if (download.b == 2) {
                downloading++;
                percent += Math.max(download.h.b, 0);
            }
        }
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(downloading == 0 ? null : context.getString(R.string.exo_download_downloading))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setProgress(100, downloading == 0 ? 0 : (int) (percent / downloading), downloading == 0 || percent == 0)
                .setOngoing(true)
                .setShowWhen(false)
                .build();
    }
}

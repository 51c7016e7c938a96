// Stand-in for ExoPlayer's DownloadService (minified n5.p_2): a started service that hands the
// ADD_DOWNLOAD and REMOVE_DOWNLOAD intents to its subclass's download manager (getDownloadManager),
// resumes its downloads when first attached, keeps the subclass's foreground notification
// (getForegroundNotification) up to date while downloads run, and stops once no download is left to
// run. n holds a helper (b_2) per service class.

package n5;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;

/**
 * Forwards add and remove intents to one shared download manager per service class, and keeps the
 * service in the foreground while any download is queued, downloading or removing, stopping itself
 * once none is.
 */
public abstract class p_2 extends Service {
    public static final HashMap<Class<? extends p_2>, b_2> n = new HashMap<>();

    public static final class b_2 implements k_2.d_2 {
        public final k_2 b;
        p_2 service;

        b_2(k_2 downloadManager) {
            b = downloadManager;
            downloadManager.e.add(this);
        }

        @Override
        public void e(k_2 downloadManager, c_2 download) {
            if (service != null) {
                p_2.a(service, b.n);
            }
        }

        @Override
        public void f(k_2 downloadManager, c_2 download, Exception finalError) {
            if (service != null) {
                p_2.a(service, b.n);
            }
        }
    }

    private final int foregroundNotificationId;
    private final long foregroundNotificationUpdateInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String channelId;
    private final int channelNameResourceId;
    private final int channelDescriptionResourceId;
    private b_2 helper;

    protected p_2(int foregroundNotificationId, long foregroundNotificationUpdateInterval, String channelId,
            int channelNameResourceId, int channelDescriptionResourceId) {
        this.foregroundNotificationId = foregroundNotificationId;
        this.foregroundNotificationUpdateInterval = foregroundNotificationUpdateInterval;
        this.channelId = channelId;
        this.channelNameResourceId = channelNameResourceId;
        this.channelDescriptionResourceId = channelDescriptionResourceId;
    }

    protected abstract k_2 getDownloadManager();

    protected abstract Notification getForegroundNotification(List<c_2> downloads);

    public static void a(p_2 service, List<c_2> downloads) {
        service.handler.removeCallbacksAndMessages(null);
        for (c_2 download : downloads) {
            if (download.b == 0 || download.b == 2 || download.b == 5) {
                if (service.foregroundNotificationId != 0) {
                    service.startForeground(service.foregroundNotificationId, service.getForegroundNotification(downloads));
                    service.handler.postDelayed(() -> a(service, downloads), service.foregroundNotificationUpdateInterval);
                }
                return;
            }
        }
        service.stopForeground(true);
        service.stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (channelNameResourceId != 0 && Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, getString(channelNameResourceId),
                    NotificationManager.IMPORTANCE_LOW);
            if (channelDescriptionResourceId != 0) {
                channel.setDescription(getString(channelDescriptionResourceId));
            }
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        k_2 downloadManager = getDownloadManager();
        helper = n.get(getClass());
        if (helper == null || helper.b != downloadManager) {
            helper = new b_2(downloadManager);
            n.put(getClass(), helper);
            downloadManager.c(false);
        }
        helper.service = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        k_2 downloadManager = helper.b;
        String action = intent == null ? null : intent.getAction();
        // Only these two actions are handled; ExoPlayer's service also handles actions such as
        // pause, resume, remove-all and set-stop-reason, which this stub ignores.
        if ("com.google.android.exoplayer.downloadService.action.ADD_DOWNLOAD".equals(action)) {
            downloadManager.f++;
            downloadManager.c.obtainMessage(6, intent.getIntExtra("stop_reason", 0), 0,
                    intent.getParcelableExtra("download_request")).sendToTarget();
        } else if ("com.google.android.exoplayer.downloadService.action.REMOVE_DOWNLOAD".equals(action)) {
            downloadManager.f++;
            downloadManager.c.obtainMessage(7, intent.getStringExtra("content_id")).sendToTarget();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        helper.service = null;
        super.onDestroy();
    }

    /**
     * Returns null, unlike ExoPlayer's service, which throws UnsupportedOperationException when
     * bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

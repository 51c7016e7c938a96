/*
 * Hands its base class a download manager taken from the shared DownloadService singleton, plus
 * foreground notifications built by a helper created in onCreate. onCreate publishes that helper
 * to the singleton and onDestroy clears it, so the singleton holds it only while this service
 * exists.
 */
package com.jalrador.streaming;

import android.app.Notification;

import com.protectsoftware.player.R;

import java.util.List;

import n5.c_2;
import n5.k_2;
import n5.p_2;

import app.streaming.DownloadService;

public class StreamingDownloadService extends p_2 {
    public g6.b_2 notificationHelper;

    /**
     * The channel name matches the one onCreate passes to the notification helper.
     */
    public StreamingDownloadService() {
        super(1,
                1000L,
                "DownloadNotificationChannel",
                R.string.app_name,
                0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new g6.b_2(this.getBaseContext(), "DownloadNotificationChannel");
        DownloadService.getInstance().notificationHelper = notificationHelper;
    }

    @Override
    public void onDestroy()
    {
        // Cleared before super.onDestroy(), so the singleton drops the helper before teardown
        // continues.
        DownloadService.getInstance().notificationHelper = null;
        super.onDestroy();
    }

    @Override
    protected k_2 getDownloadManager() {
        return DownloadService.getInstance().getDownloadManager(this);
    }

    @Override
    protected Notification getForegroundNotification(List<c_2> downloads) {
        return notificationHelper.b(this, android.R.drawable.stat_sys_download, null, null, downloads);
    }
}

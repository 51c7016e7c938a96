package com.jalrador.streaming;

import com.protectsoftware.player.R;

import n5.p_2;

import app.streaming.DownloadService;

public class StreamingDownloadService extends p_2 {
    public g6.b_2 notificationHelper;

    public StreamingDownloadService() {
        // The channel name must match the one passed to the helper in onCreate.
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
        // Published to the DownloadService singleton only while this service lives. It is cleared
        // in onDestroy before super, so it never outlives the service.
        DownloadService.getInstance().notificationHelper = notificationHelper;
    }

    @Override
    public void onDestroy()
    {
        DownloadService.getInstance().notificationHelper = null;
        super.onDestroy();
    }
}

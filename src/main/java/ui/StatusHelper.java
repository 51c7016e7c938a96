package ui;

import android.app.Activity;
import android.content.Intent;

import com.jalrador.DLM.ContentManager;
import com.jalrador.player.DownloadStatusService;

import util.DeviceUtils;

/**
 * Called when the content manager becomes active: an active download queue gets its status
 * service, which shows the progress and keeps the device awake.
 */
public class StatusHelper {
    public static void refresh(Activity activity) {
        if (DeviceUtils.getInstance(activity).contentManager.queueStatus() == ContentManager.QueueStatus.QUEUE_ACTIVE) {
            activity.startService(new Intent(activity, DownloadStatusService.class));
        }
    }
}

package ui;

import android.app.Activity;
import android.content.Intent;

import com.jalrador.DLM.ContentManager;
import com.jalrador.player.DownloadStatusService;

import util.DeviceUtils;

/**
 * Called when the content manager becomes active: an active or suspended download queue gets its
 * status service, which shows the progress (or offers to resume) and keeps the device awake.
 */
public class StatusHelper {
    public static void refresh(Activity activity) {
        ContentManager contentManager = DeviceUtils.getInstance(activity).contentManager;
        if (contentManager.queueStatus() == ContentManager.QueueStatus.QUEUE_ACTIVE || contentManager.queueSuspended()) {
            activity.startService(new Intent(activity, DownloadStatusService.class));
        }
    }
}

package tasks;

import com.jalrador.ui.content.StreamingDownloadStatusActivity;

/**
 * Kind 3: the next poll of the streaming download status.
 */
public final class UpdateStatusRunnable implements Runnable {
    public final StreamingDownloadStatusActivity activity;

    public UpdateStatusRunnable(StreamingDownloadStatusActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateStatus();
    }
}

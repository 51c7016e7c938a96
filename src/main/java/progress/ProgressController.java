/*
 * Tracks one content manager task by id through an inner TaskWatcher, a ContentManagerDelegate
 * built on the shared ContentManager from DeviceUtils. The manager reports each finished task to
 * the watcher by tag. When the tag equals taskId, the watcher marks itself stopped, calls
 * onStateChanged(true) and shows any non-empty message as a long toast. taskId must be set before
 * the task finishes, or the report is never matched.
 */
package progress;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.ContentManagerDelegate;

import util.DeviceUtils;

/**
 * Follows one content manager task: onStateChanged(false) when it starts, and when the task with
 * taskId ends the watcher calls onStateChanged(true) and shows the task's message.
 */
public class ProgressController {
    public final Context context;
    public String taskId;
    public TaskWatcher watcher;

    public ProgressController(Activity activity) {
        context = activity;
    }

    /**
     * Does nothing in this class, but the watcher still calls it when the task ends.
     */
    public void onStateChanged(boolean isComplete) {
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public class TaskWatcher extends ContentManagerDelegate {
        public boolean stopped;

        public TaskWatcher() {
            super(DeviceUtils.getInstance(context).contentManager, false, true);
        }

        @Override
        public void onContentTaskFinished(String tag, ContentManager.ContentTaskResult result, String message) {
            // The stopped flag makes the watcher act only once. A null taskId never equals a tag,
            // so nothing matches until the id is set.
            if (stopped || !tag.equals(taskId)) {
                return;
            }
            stopped = true;
            onStateChanged(true);
            if (message != null && message.length() > 0) {
                showMessage(message);
            }
        }
    }
}

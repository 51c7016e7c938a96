package tasks;

import com.jalrador.player.ItemDetailActivity;

import util.DeviceUtils;

/**
 * Kind 1: the shown item changed, so the page gets the item again.
 */
public final class ActivityTask implements Runnable {
    public final ItemDetailActivity activity;

    public ActivityTask(ItemDetailActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String script = DeviceUtils.getInstance(activity).contentManager.getScriptItemUpdate(activity.contentItem);
        activity.webView.evaluateJavascript(script, null);
    }
}

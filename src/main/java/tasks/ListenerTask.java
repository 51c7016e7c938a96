package tasks;

import com.jalrador.player.ItemDetailActivity;

/**
 * Kind 2: the shown item was removed, so its page closes.
 */
public final class ListenerTask implements Runnable {
    public final ItemDetailActivity.ItemDetailListener listener;

    public ListenerTask(ItemDetailActivity.ItemDetailListener listener, int kind) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.activity.finish();
    }
}

/*
 * Runs on the UI thread and rebinds a single item's row. It looks up the item's adapter position
 * and rebinds only when the item is in the list and its row currently has a view holder, so
 * missing or off-screen items are skipped.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrador.DLM.ContentItem;

public class ItemRefreshRunnable implements Runnable {
    public final ContentListDelegate owner;
    public final ContentItem item;

    public void run() {
        ContentListAdapter adapter = (ContentListAdapter) owner.fragment.getRecyclerAdapter();
        RecyclerView view = owner.recyclerView;
        int pos = adapter.items.getPosition(item);
        if (pos >= 0) {
            ContentListAdapter.ItemViewHolder holder = (ContentListAdapter.ItemViewHolder) view.findViewHolderForAdapterPosition(pos);
            if (holder != null)
                holder.bindContent(item);
        }
    }

    public ItemRefreshRunnable(ContentListDelegate owner, ContentItem item) {
        this.owner = owner;
        this.item = item;
    }
}

/*
 * Keeps a content list fragment in step with content-manager changes. The constructor and
 * markDirty refresh the whole list. Once pendingUpdate is set, list-level changes post a full
 * refresh, and other changes, except download progress, post an ItemRefreshRunnable that rebinds
 * only that item's row.
 */
package app.ui;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemChange;
import com.jalrador.player.ContentListFragment;
import util.DeviceUtils;

public class ContentListDelegate extends ObservingDelegate {
    public ContentListFragment fragment;
    public RecyclerView recyclerView;

    public ContentListDelegate(ContentListFragment fragment, RecyclerView recyclerView) {
        super(DeviceUtils.getInstance(fragment.getActivity()).contentManager, true, false);
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        // Refreshes once during construction, so the list shows data before the first markDirty.
        fragment.refreshList();
    }

    public void markDirty() {
        fragment.refreshList();
        pendingUpdate = true;
    }

    public void onContentItemChanged(ContentItemChange change) {
        // Changes that arrive before the first markDirty are dropped, because the refresh in
        // markDirty covers them.
        if (pendingUpdate && fragment != null) {
            if (change.isListUpdateRequired()) {
                Runnable refresh = new Runnable() {
                    @Override
                    public void run() {
                        ContentListDelegate.this.fragment.refreshList();
                    }
                };
                getActivity().runOnUiThread(refresh);
            } else if (change.type() != ContentItemChange.ChangeType.TYPE_DOWNLOAD_PROGRESS) {
                ContentItem item = change.item();
                ItemRefreshRunnable refresh = new ItemRefreshRunnable(this, item);
                getActivity().runOnUiThread(refresh);
            }
        }
    }

    public Activity getActivity() {
        return fragment.getActivity();
    }
}

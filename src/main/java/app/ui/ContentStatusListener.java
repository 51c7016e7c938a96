/*
 * Extends ContentListDelegate so that, after the base class handles a status change, the
 * swipe-refresh spinner shows while the status is STATUS_UPDATING and hides otherwise. This
 * happens only while the inherited pendingUpdate flag is set, and the change is posted to the UI
 * thread.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrador.DLM.ContentManager;
import com.jalrador.player.ContentListFragment;

public class ContentStatusListener extends ContentListDelegate {
    public final ContentListFragment listFragment;
    /**
     * The first fragment supplies swipeRefresh; the second goes to ContentListDelegate together
     * with the recycler view.
     */
    public ContentStatusListener(ContentListFragment listFragment, ContentListFragment fragment, RecyclerView recyclerView) {
        super(fragment,recyclerView);
        this.listFragment = listFragment;

    }

    @Override
    public void onStatusChanged(final ContentManager.Status status) {
        super.onStatusChanged(status);
        if (pendingUpdate) {
            Runnable refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    listFragment.swipeRefresh.setRefreshing(status == ContentManager.Status.STATUS_UPDATING);
                }
            };
            getActivity().runOnUiThread(refreshRunnable);
        }
    }

}

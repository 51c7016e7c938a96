package app.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrador.player.ContentListFragment;

/**
 * Keeps the list fragment for the SwipeRefreshLayout.OnRefreshListener contract.
 */
public class ContentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final ContentListFragment listFragment;

    public ContentRefreshListener(ContentListFragment fragment) {
        listFragment = fragment;
    }

    @Override
    public void onRefresh() {
        // Starts a content update, as UpdateClickListener does.
        listFragment.contentManager.update();
        listFragment.swipeRefresh.setRefreshing(false);
    }
}

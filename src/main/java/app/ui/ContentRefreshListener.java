package app.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrador.player.ContentListFragment;

/**
 * Keeps the list fragment for the SwipeRefreshLayout.h contract.
 */
public class ContentRefreshListener implements SwipeRefreshLayout.h {
    public final ContentListFragment listFragment;

    public ContentRefreshListener(ContentListFragment fragment) {
        listFragment = fragment;
    }
}

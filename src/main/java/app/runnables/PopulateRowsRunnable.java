package app.runnables;

import app.tvui.MainBrowseFragment;

/**
 * Kind 2: the library list changed, so the TV home rows are rebuilt.
 */
public final class PopulateRowsRunnable implements Runnable {
    public final MainBrowseFragment fragment;

    public PopulateRowsRunnable(MainBrowseFragment fragment, int kind) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.populateRows();
    }
}

package j1;

import app.tvui.MainBrowseFragment;

/**
 * Kind 2: the library list changed, so the TV home rows are rebuilt.
 */
public final class r_2 implements Runnable {
    public final MainBrowseFragment fragment;

    public r_2(MainBrowseFragment fragment, int kind) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.populateRows();
    }
}

/*
 * Shows the TV error screen with the error text from the fragment's item data. The kind argument
 * is accepted but not stored.
 */
package app.runnables;

import app.tvui.NetworkActivityFragment;

import com.jalrador.tv.ItemDetailsFragment;

/**
 * Kind 2: a TV preparation failed; the error screen replaces the progress overlay.
 */
public final class DelegateRunnable implements Runnable {
    public final ItemDetailsFragment.ItemDataDelegate delegate;

    public DelegateRunnable(ItemDetailsFragment.ItemDataDelegate delegate, int kind) {
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        ItemDetailsFragment fragment = delegate.outer;
        // requireContext throws IllegalStateException if the fragment is no longer attached when
        // this runs.
        NetworkActivityFragment.showErrorMessage(fragment.requireContext(), fragment.getParentFragmentManager(), fragment.itemData.errorDesc());
    }
}

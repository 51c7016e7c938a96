package app.tvui;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * OK-button handler for the About dialog built in MainBrowseFragment. It removes that dialog and
 * then pops the parent fragment manager's back stack.
 */
public final class BackStackClickListener implements View.OnClickListener {
    public final MainBrowseFragment acceptor;
    public final androidx.leanback.app.o_2 self;

    public BackStackClickListener(MainBrowseFragment fragment, androidx.leanback.app.o_2 dialog) {
        this.acceptor = fragment;
        this.self = dialog;
    }

    @Override
    public final void onClick(View v) {
        MainBrowseFragment fragment = this.acceptor;
        androidx.leanback.app.o_2 dialog = this.self;
        int defaultValue = MainBrowseFragment.DEFAULT_VALUE;
        FragmentManager fragmentManager = fragment.getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(dialog);
        transaction.commit();
        fragmentManager = fragment.getParentFragmentManager();
        fragmentManager.popBackStack();
    }
}

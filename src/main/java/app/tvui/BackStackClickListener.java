package app.tvui;

import android.view.View;

import androidx.fragment.app.FragmentManager;

/**
 * OK-button handler for the About dialog built in MainBrowseFragment. It removes that dialog and
 * then pops the parent fragment manager's back stack.
 */
public final class BackStackClickListener implements View.OnClickListener {
    public final MainBrowseFragment fragment;
    public final androidx.leanback.app.o_2 dialog;

    public BackStackClickListener(MainBrowseFragment fragment, androidx.leanback.app.o_2 dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        FragmentManager fragmentManager = fragment.getParentFragmentManager();
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
        transaction.k(dialog);
        transaction.g();
        fragmentManager = fragment.getParentFragmentManager();
        fragmentManager.popBackStack();
    }
}

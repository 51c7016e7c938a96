package app.tvui;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.ErrorSupportFragment;

/**
 * OK-button handler for the About dialog built in MainBrowseFragment. It removes that dialog and
 * then pops the parent fragment manager's back stack.
 */
public final class BackStackClickListener implements View.OnClickListener {
    public final MainBrowseFragment fragment;
    public final ErrorSupportFragment dialog;

    public BackStackClickListener(MainBrowseFragment fragment, ErrorSupportFragment dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        FragmentManager fragmentManager = fragment.getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(dialog);
        transaction.commit();
        fragmentManager = fragment.getParentFragmentManager();
        fragmentManager.popBackStack();
    }
}

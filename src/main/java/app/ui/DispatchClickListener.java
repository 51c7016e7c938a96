/*
 * Routes a click by a type code fixed at construction. Type 0 removes the target
 * SignInDialogFragment and shows the "Register" web dialog, type 1 hands the click to an ExoPlayer
 * UI class, and any other type goes to ClickTarget.handleClick. The target must have the class its
 * type expects, or the cast throws ClassCastException.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import widget.ClickTarget;

public final class DispatchClickListener implements View.OnClickListener {
    public final int type;

    public final Object target;

    public DispatchClickListener(Object target, int type)
    {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
        case 0: {
            Fragment fragment = (SignInDialogFragment) target;
            FragmentManager fm = fragment.getParentFragmentManager();
            FragmentTransaction fragTransaction = fm.beginTransaction();
            // Removal and show share one transaction, which show(transaction, tag) commits, so the
            // sign-in dialog is replaced by the signup dialog in a single step.
            fragTransaction.remove(fragment);
            WebDialogFragment.newInstance("Register").show(fragTransaction, "signupDialog");
            break;
        }
        case 1: {
            com.google.android.exoplayer2.ui.d_2.a((com.google.android.exoplayer2.ui.d_2) target, view);
            break;
        }
        default: {
            ClickTarget.handleClick((ClickTarget) target, view);
            break;
        }
        }
    }
}

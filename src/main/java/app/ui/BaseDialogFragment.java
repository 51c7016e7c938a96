/*
 * Builds a dialog's LayoutInflater from an AlertDialog.Builder's context, so inflated views take
 * the builder's theme.
 */
package app.ui;

import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

    public LayoutInflater getThemedLayoutInflater(AlertDialog.Builder builder) {
        return LayoutInflater.from(builder.getContext());
    }
}

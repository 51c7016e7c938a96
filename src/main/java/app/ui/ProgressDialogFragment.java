/*
 * Non-cancelable indeterminate progress dialog whose message can be replaced while it is showing.
 * The current message is kept in the arguments so that a rebuilt dialog shows the latest text.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance(String message) {
        final ProgressDialogFragment frag = new ProgressDialogFragment();
        // Back presses and outside touches do not close it.
        frag.setCancelable(false);
        final Bundle args = new Bundle();
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public ProgressDialog getDialog() {
        final Dialog dialog = super.getDialog();
        if (dialog != null)
            return (ProgressDialog) dialog;
        return null;
    }

    public void updateMessage(int msgId) {
        final String message = getActivity().getString(msgId);
        // The arguments are updated first, so a recreated dialog shows the new message even when
        // no dialog currently exists.
        getArguments().putString("message", message);
        final ProgressDialog dialog = getDialog();
        if (dialog != null)
            dialog.setMessage(message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String message = getArguments().getString("message");

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        return dialog;
    }
}

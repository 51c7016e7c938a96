/*
 * Builds a generic alert dialog that has a title, a message and up to two buttons, and stores
 * every option in the fragment's arguments so the dialog can be rebuilt from them. onCreateDialog
 * reads those arguments to pick between a Sign In button, a Retry button or no positive button.
 * Retry and negative clicks are forwarded to another fragment found by its tag, and that fragment
 * must implement DialogInterface.OnClickListener.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog.Builder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.protectsoftware.player.R;

public class AlertDialogFragment extends DialogFragment {

    public static AlertDialogFragment newInstance(String message, String title) {
        return newInstanceWithOptions(message, title, null, false);
    }

    /**
     * The retry tag is stored only when it is non-null, so onCreateDialog can use containsKey to
     * decide whether to show a Retry button.
     */
    public static AlertDialogFragment newInstanceWithOptions(String message, String title, String retryFragmentId, boolean showSignIn) {
        final AlertDialogFragment frag = new AlertDialogFragment();
        final Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("title", title);
        if (retryFragmentId != null) {
            args.putString("retryFragmentId", retryFragmentId);
        }
        args.putBoolean("showSignIn", showSignIn);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Serves both the Retry button and the negative button, so the target fragment receives both
     * clicks and tells them apart by which. A negative click cancels the dialog before it is
     * forwarded. A target found by the tag that does not implement OnClickListener makes the cast
     * throw ClassCastException.
     */
    public DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == Dialog.BUTTON_NEGATIVE) {
                dialog.cancel();
            }
            final String fragmentId = getArguments().getString("retryFragmentId");
            final Fragment frag = getFragmentManager().findFragmentByTag(fragmentId);
            if (frag != null) {
                DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener)frag;
                listener.onClick(dialog, which);
            }
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Only the presence of this key matters, not its value, and neither factory method here
        // sets it.
        if (getArguments().containsKey("finishActivityOnDismiss"))
            getActivity().finish();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        String retryFragmentId = null;
        if (getArguments().containsKey("retryFragmentId")) {
            retryFragmentId = getArguments().getString("retryFragmentId");
        }

        // OK is the default label for the negative button. It becomes Cancel whenever a positive
        // button is added.
        int negativeButtonTitle = R.string.BtnOK;

        final Builder builder = new Builder(getActivity()).setTitle(title);
        builder.setMessage(message);

        // Sign-in takes precedence: with showSignIn set, a retry tag gets no Retry button.
        if (getArguments().getBoolean("showSignIn")) {
            builder.setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialogFragment.this.dismiss();
                    final SignInDialogFragment signInDialogFragment = SignInDialogFragment.newInstance(false);
                    signInDialogFragment.show(getFragmentManager(), "signInDialog");
                }
            });
            negativeButtonTitle = R.string.BtnCancel;
        } else if (retryFragmentId != null) {
            builder.setPositiveButton(R.string.BtnRetry, retryListener);
            negativeButtonTitle = R.string.BtnCancel;
        }

        // The negative button is always wired to retryListener, so a retry target is notified even
        // when only OK is shown.
        builder.setNegativeButton(negativeButtonTitle, retryListener);

        return builder.create();
    }
}

/*
 * Builds an AlertDialog with rate, "don't ask" and cancel buttons. The first two share
 * reviewListener, which stores DontShowReview in the private "AppReview" preferences and hands the
 * activity to StoreReview only for the positive button. Cancel has no listener, so it just closes
 * the dialog and stores nothing, and the request can come again.
 */
package review;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.protectsoftware.player.R;

/**
 * Asks for a store review. Rating opens the store; rating and "don't ask again" both store
 * DontShowReview, which ContentManagerActivity checks before asking again.
 */
public class AppReviewRequestDialog extends DialogFragment {
    public DialogInterface.OnClickListener reviewListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            FragmentActivity activity = requireActivity();
            // apply() writes to disk in the background, but a later read of these preferences
            // already sees true.
            activity.getSharedPreferences("AppReview", Context.MODE_PRIVATE).edit().putBoolean("DontShowReview", true).apply();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                StoreReview.request(activity);
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.review_request_message, getString(R.string.app_name)))
                .setPositiveButton(R.string.review_rate, reviewListener)
                .setNegativeButton(R.string.feedback_dont_ask, reviewListener)
                .setNeutralButton(R.string.BtnCancel, null)
                .create();
    }
}

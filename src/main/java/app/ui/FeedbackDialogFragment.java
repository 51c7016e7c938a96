/*
 * Shows a rating and sharing dialog for one content item, identified by the itemId stored in the
 * arguments. Each listener looks the item up again by that id. Rating changes and the dismiss
 * checkbox write straight to the item, and Share sends the item's share text through a chooser.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog.Builder;

import util.DeviceUtils;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ShareInformation;
import com.protectsoftware.player.R;

public class FeedbackDialogFragment extends BaseDialogFragment {

    /**
     * autoFeedback controls whether the "don't ask again" checkbox is shown.
     */
    public static FeedbackDialogFragment newInstance(ContentItem item, boolean autoFeedback) {
        final FeedbackDialogFragment frag = new FeedbackDialogFragment();
        final Bundle args = new Bundle();
        args.putString("itemId", item.contentID());
        args.putBoolean("autoFeedback", autoFeedback);
        frag.setArguments(args);
        return frag;
    }

    public RatingBar.OnRatingBarChangeListener ratingListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // Only changes made by the user are saved, and programmatic setRating calls are
            // ignored.
            if (fromUser) {
                final Bundle args = getArguments();
                final ContentItem item = DeviceUtils.findItem(getActivity(), args.getString("itemId"));
                item.setUserRating(rating);
            }
        }
    };

    public CompoundButton.OnCheckedChangeListener feedbackCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final Bundle args = getArguments();
            final ContentItem item = DeviceUtils.findItem(getActivity(), args.getString("itemId"));
            // Each toggle of the checkbox writes the ignore flag straight to the item.
            item.setUserFeedbackIgnore(isChecked);
        }
    };

    public DialogInterface.OnClickListener shareClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            final Bundle args = getArguments();
            final ContentItem item = DeviceUtils.findItem(getActivity(), args.getString("itemId"));
            final ShareInformation shareInformation = item.getShareInformation();
            // Without share information, a toast is shown and no intent is sent.
            if (shareInformation == null) {
                Toast.makeText(getActivity(), R.string.could_not_get_sharing_information, Toast.LENGTH_LONG).show();
                return;
            }
            final Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The text is the default text, a blank line, then the URL.
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareInformation.defaultText() + "\n\n" + shareInformation.url());
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareInformation.defaultSubject());
            sendIntent.setType("text/plain");
            // The chooser's title is the item's title.
            startActivity(Intent.createChooser(sendIntent, item.title()));
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Bundle args = getArguments();
        final ContentItem item = DeviceUtils.findItem(getActivity(), args.getString("itemId"));

        final Builder builder = new Builder(getActivity());
        builder.setTitle(item.title());

        builder.setPositiveButton(R.string.share, shareClickListener);
        // Cancel has no listener, so it only closes the dialog.
        builder.setNegativeButton(R.string.BtnCancel, null);

        final LayoutInflater inflater = getThemedLayoutInflater(builder);
        final View rootView = inflater.inflate(R.layout.dialog_feedback, null);
        builder.setView(rootView);

        final CheckBox checkBox = rootView.findViewById(R.id.dismissCheckBox);
        // The checkbox appears only for automatic prompts.
        if (args.getBoolean("autoFeedback")) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(feedbackCheckListener);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        final RatingBar ratingBar = rootView.findViewById(R.id.itemRatingBar);
        // The stored rating is set before the listener is attached.
        ratingBar.setRating(item.getUserRating());
        ratingBar.setOnRatingBarChangeListener(ratingListener);

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }
}

/*
 * Builds a confirmation dialog for removing one content item, found by the "contentItemId"
 * argument, with title, message and button text chosen from where the item is stored. Confirming
 * calls remove on the item and passes whether it is held only in the cloud.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.jalrador.DLM.ContentItem;
import com.protectsoftware.player.R;

import util.DeviceUtils;

// Confirm Delete Dialog
public class ConfirmDeleteDialogFragment extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // get content item
        Bundle args = getArguments();
        final String contentItemId = args.getString("contentItemId");
        final ContentItem contentItem = DeviceUtils.getInstance(getActivity()).contentManager.findItemByID(contentItemId);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(contentItem.title());
        int removeMessage = 0;
        int removeOption = 0;
        // Three cases: cloud-only items get the hide wording, items that also have a cloud copy
        // get the remove-from-device wording, and anything else gets the delete wording.
        if (contentItem.storageStatus() == ContentItem.StorageStatus.STORAGE_CLOUD) {
            removeMessage = R.string.confirm_item_hide;
            removeOption = R.string.MenuHide;
        } else if (contentItem.isCloudAvailable()) {
            removeMessage = R.string.are_you_sure_you_want_to_remove_this_item;
            removeOption = R.string.remove_from_device;
        } else {
            removeMessage = R.string.confirm_item_delete;
            removeOption = R.string.MenuDelete;
        }

        AlertDialog dialog = builder.setMessage(removeMessage)
            .setPositiveButton(removeOption, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Storage status is read again at click time, so the flag follows the item's
                    // state when the user confirms, not when the dialog was built.
                    contentItem.remove(contentItem.storageStatus() == ContentItem.StorageStatus.STORAGE_CLOUD);
                }
            })
            .setNegativeButton(R.string.BtnCancel, null)
            .create();

        return dialog;
    }
}

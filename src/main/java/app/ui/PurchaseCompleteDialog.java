/*
 * Dialog shown after a purchase with two buttons: Library (positive) opens ContentManagerActivity,
 * and Shop (negative) reopens ShopActivity with the "ShopID" int from the fragment's arguments.
 * Both intents use FLAG_ACTIVITY_CLEAR_TOP, so an existing instance of the target activity in the
 * task comes forward and the activities above it close. Touching outside only cancels the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.jalrador.player.ContentManagerActivity;
import com.jalrador.player.ShopActivity;
import com.protectsoftware.player.R;

public class PurchaseCompleteDialog extends BaseDialogFragment {

    public PurchaseCompleteDialog() {

    }

    public DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            Intent intent = null;
            if (which == DialogInterface.BUTTON_POSITIVE) {
                intent = new Intent(getActivity(), ContentManagerActivity.class);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                intent = new Intent(getActivity(), ShopActivity.class);
                // The arguments must carry "ShopID"; getInt returns 0 when the key is missing.
                intent.putExtra("ShopID",getArguments().getInt("ShopID"));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    };


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // set dialog details
        builder.setTitle(R.string.purchase);
        builder.setMessage(R.string.purchase_complete_do_you_wish_to_continue_shopping_or_view_new_content_in_your_library_);
        builder.setPositiveButton(R.string.BtnLibrary, dialogListener);
        builder.setNegativeButton(R.string.BtnShop, dialogListener);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}

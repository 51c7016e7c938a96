/*
 * Dialog for entering a redeem code that starts a redeem task on the ContentManager and closes
 * when the task reports its result. If the result asks for an account, the dialog stays open and
 * busy while a sign-in dialog is shown over it.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog.Builder;
import androidx.fragment.app.FragmentManager;

import util.DeviceUtils;

import com.jalrador.DLM.ContentManager;
import com.protectsoftware.player.R;

public class RedeemCodeDialogFragment extends ContentTaskDialogFragment {

    @Override
    public void onDialogResult(ContentManager.ContentTaskResult result, String extra) {
        // A need-account result keeps this dialog open, busy while sign-in is pending, and shows the
        // sign-in dialog over it. Any other result dismisses this dialog.
        if (result == ContentManager.ContentTaskResult.TASK_RESULT_NEED_ACCOUNT) {
            setBusy(true);
            final FragmentManager fm = getFragmentManager();
            final androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            final SignInDialogFragment signInDialogFragment = SignInDialogFragment.newInstance(true);
            signInDialogFragment.show(ft, "signInDialog");
        } else {
            dismiss();
        }
    }

    @Override
    public void buildContent(Builder builder) {
        final LayoutInflater inflater = getThemedLayoutInflater(builder);
        View rootView = inflater.inflate(R.layout.dialog_redeem, null);
        // dialogView, read below, refers to the view set here.
        super.setDialogView(builder, rootView);

        builder.setTitle(R.string.redeem_code);

        // Redeem has no click listener of its own, and submission goes through onConfirm.
        builder.setPositiveButton(R.string.redeem, null);

        final TextView txtView = dialogView.findViewById(R.id.code);
        // The keyboard's done action on the code field goes through EditorDoneListener.
        txtView.setOnEditorActionListener(new EditorDoneListener(this));

        final Bundle arguments = getArguments();
        if (arguments != null) {
            // The field is prefilled only when the arguments carry a redeemCode.
            if (arguments.containsKey("redeemCode")) {
                String redeemCode = arguments.getString("redeemCode");
                txtView.setText(redeemCode);
            }
        }
    }

    public void submitRedeemCode() {
        final TextView txtView = dialogView.findViewById(R.id.code);
        // An empty code shows an error and starts no task.
        if (txtView.getText().length() == 0) {
            showError(getString(R.string.code_can_not_be_empty));
        } else {
            // startTask is called before the redeem request is sent.
            startTask(ContentManager.getTASK_REDEEM_CODE());
            DeviceUtils.getInstance(getActivity()).contentManager.redeemCode(txtView.getText().toString());
        }
    }

    @Override
    public void onConfirm() {
        // The Redeem button and the done action both come here.
        submitRedeemCode();
    }
}

/*
 * Runs a two-step flow for a form whose fields come from the content manager. WebDialogFragment
 * shows an indeterminate progress dialog and asks the content manager to prepare a form of the
 * given type on attach. When that result arrives, it replaces itself with a WebDialog for the
 * returned dialog id and passes on its PrepareListener. WebDialog builds one widget per field,
 * collects the entered values on confirm and sends them to be executed. It then tells the listener
 * to resume, or to cancel if it is dismissed first, and some form types chain into another dialog
 * afterwards.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.EnvironmentList;
import com.jalrador.DLM.WebDialogField;
import com.jalrador.DLM.WebDialogFields;
import com.protectsoftware.player.R;
import util.DeviceUtils;

import java.util.ArrayList;

public class WebDialogFragment extends ContentTaskDialogFragment {
    /**
     * Set by the caller before the result arrives; onDialogResult copies it onto the WebDialog,
     * which reports resume or cancel.
     */
    public PrepareListener listener = null;

    // Told whether the pending prepare step goes on or is abandoned.
    public interface PrepareListener {
        void resumePrepare();

        void cancelPrepare();
    }

    /**
     * The form type is kept in the fragment arguments, so it is still available on attach and
     * again when the result arrives.
     */
    public static WebDialogFragment newInstance(String dialogType) {
        WebDialogFragment fragment = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString("dialogType", dialogType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers the prepare task to wait on before starting it with the form type from the
        // arguments.
        awaitTask(ContentManager.getTASK_PREPARE_DIALOG());
        DeviceUtils.getInstance(context).contentManager.prepareDialog(getArguments().getString("dialogType"));
    }

    @Override
    public void onDialogResult(ContentManager.ContentTaskResult result, String dialogId) {
        // This progress dialog and the new WebDialog are handled in one transaction, committed
        // allowing state loss, so a form that arrives in the background shows on return.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String dialogType = getArguments().getString("dialogType");
        WebDialog dialog = new WebDialog();
        Bundle args = new Bundle();
        args.putString("dialogId", dialogId);
        args.putString("dialogType", dialogType);
        dialog.setArguments(args);
        transaction.remove(this);
        // The listener is copied before the commit, so the new form reports to the same caller.
        dialog.listener = this.listener;
        transaction.add(dialog, "webDisplayDialog").commitAllowingStateLoss();
    }

    @Override
    public void removeSelf(FragmentTransaction transaction) {
        transaction.remove(this);
    }

    /**
     * Left empty because this fragment shows only the progress dialog from onCreateDialog and has
     * no form to build, confirm or mark busy.
     */
    @Override
    public void setBusy(boolean busy) {
    }

    @Override
    public void buildContent(AlertDialog.Builder builder) {
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getActivity().getString(R.string.waiting));
        dialog.setIndeterminate(true);
        return dialog;
    }

    /**
     * Shows the prepared form; listener and resultSent make the caller hear resumePrepare after a
     * result and cancelPrepare only when the form is dismissed without one.
     */
    public static class WebDialog extends ContentTaskDialogFragment {
        public WebDialogFields fields;
        public PrepareListener listener = null;
        /**
         * Set before dismiss() in onDialogResult, so the onDismiss reached through that dismissal
         * sees it and skips cancelPrepare.
         */
        public boolean resultSent = false;

        @Override
        public void onDialogResult(ContentManager.ContentTaskResult result, String dialogId) {
            resultSent = true;
            dismiss();
            if (listener != null) {
                listener.resumePrepare();
            }
            // Follow-up depends on the form type: a finished registration submits any open
            // redeem-code dialog, a reset request opens the form that executes the reset, and an
            // executed reset closes any sign-in dialog.
            String dialogType = getArguments().getString("dialogType");
            if ("Register".equals(dialogType)) {
                Fragment dialog = getFragmentManager().findFragmentByTag("redeemCodeDialog");
                if (dialog != null) {
                    RedeemCodeDialogFragment redeemDialog = (RedeemCodeDialogFragment) dialog;
                    redeemDialog.submitRedeemCode();
                }
            } else if ("RequestResetPassword".equals(dialogType)) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The new form is shown through a fresh transaction and goes through the same
                // prepare-and-show steps with type ExecuteResetPassword.
                WebDialogFragment.newInstance("ExecuteResetPassword").show(transaction, "executeResetPasswordDialog");
            } else if ("ExecuteResetPassword".equals(dialogType)) {
                Fragment signInDialog = getFragmentManager().findFragmentByTag("signInDialog");
                if (signInDialog != null) {
                    DialogFragment signInFragment = (DialogFragment) signInDialog;
                    signInFragment.dismiss();
                }
            }
        }

        @Override
        public void onConfirm() {
            // Builds the answer from a new set of the same type; each tagged child adds its field
            // with the entered value, and untagged views are skipped.
            WebDialogFields result = new WebDialogFields(fields.type());
            View view = this.dialogView;
            if (view instanceof ViewGroup) {
                ViewGroup dialogLayout = (ViewGroup) view;
                for (int i = 0; i < dialogLayout.getChildCount(); ++i) {
                    View child = dialogLayout.getChildAt(i);
                    Object tag = child.getTag();
                    if (tag != null) {
                        WebDialogField field = new WebDialogField((WebDialogField) tag);
                        switch (field.type()) {
                            case TYPE_EMail:
                            case TYPE_Password:
                            case TYPE_Text: {
                                AppCompatAutoCompleteTextView text = (AppCompatAutoCompleteTextView) child;
                                field.setValues(text.getText().toString());
                                break;
                            }
                            case TYPE_CheckBox: {
                                AppCompatCheckBox checkBox = (AppCompatCheckBox) child;
                                // A checkbox sends "1" when ticked and "0" otherwise.
                                field.setValues(checkBox.isChecked() ? "1" : "0");
                                break;
                            }
                            case TYPE_ComboBox: {
                                AppCompatSpinner spinner = (AppCompatSpinner) child;
                                int selected = spinner.getSelectedItemPosition();
                                // A negative position means nothing is selected, and the field
                                // keeps its existing value; otherwise, position 2 takes the pair
                                // at index 2 of the unsorted list.
                                if (selected >= 0)
                                    field.setValues(field.getUnsortedValues().get(selected).getFirst());
                                break;
                            }
                        }
                        // Every tagged field is added, labels and links included; those two have
                        // no case above, so their values stay as built.
                        result.add(field);
                    }
                }
            }
            // Registers the execute task to wait on before the collected fields are sent.
            awaitTask(ContentManager.getTASK_EXECUTE_DIALOG());
            DeviceUtils.getInstance(getActivity()).contentManager.executeDialog(result);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // A dismissal before any result has been sent tells the caller to abandon the prepare
            // step.
            if (listener != null && !resultSent) {
                listener.cancelPrepare();
            }
        }

        @Override
        public void buildContent(AlertDialog.Builder builder) {
            // fields is filled here and read again by onConfirm, so submitting needs this build
            // to have run.
            fields = DeviceUtils.getInstance(getActivity()).contentManager.getDialogFields(getArguments().getString("dialogId"));
            // Fields are stacked top to bottom in list order, one view per handled type.
            LinearLayout dialogLayout = new LinearLayout(getActivity());
            dialogLayout.setOrientation(LinearLayout.VERTICAL);
            final Context context = builder.getContext();
            // The standard control padding, used only for spinners.
            final int padding = context.getResources().getDimensionPixelSize(R.dimen.abc_control_padding_material);
            for (int i = 0; i < fields.size(); ++i) {
                WebDialogField field = fields.get(i);
                View view = null;
                switch (field.type()) {
                    case TYPE_EMail:
                    case TYPE_Password:
                    case TYPE_Text: {
                        AppCompatAutoCompleteTextView text = new AppCompatAutoCompleteTextView(context, null);
                        view = text;
                        String hint = field.name();
                        // A trailing colon is dropped from the hint, so "Email:" shows as "Email".
                        if (hint.endsWith(":"))
                            hint = hint.substring(0, hint.length() - 1);
                        text.setHint(hint);
                        // Only the last field gets a Done action, with an EditorDoneListener bound
                        // to this dialog.
                        if (i == fields.size() - 1) {
                            text.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            text.setOnEditorActionListener(new EditorDoneListener(this));
                        }
                        // Email and password fields get matching input types, and password text is
                        // also masked.
                        if (field.type() == WebDialogField.FieldType.TYPE_EMail)
                            text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        else if (field.type() == WebDialogField.FieldType.TYPE_Password) {
                            text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            text.setTransformationMethod(new PasswordTransformationMethod());
                        }
                        break;
                    }
                    case TYPE_CheckBox: {
                        AppCompatCheckBox box = new AppCompatCheckBox(context, null);
                        view = box;
                        box.setText(field.name());
                        break;
                    }
                    case TYPE_Label: {
                        AppCompatTextView text = new AppCompatTextView(context, null);
                        view = text;
                        text.setText(field.name());
                        text.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Labels and links are indented 8 pixels from the left.
                        layoutParams.setMargins(8, 0, 0, 0);
                        text.setLayoutParams(layoutParams);
                        break;
                    }
                    case TYPE_Link: {
                        AppCompatTextView text = new AppCompatTextView(context, null);
                        view = text;
                        // The field's value becomes the link target and its name the visible text;
                        // the LinkMovementMethod set below makes the link respond to taps.
                        text.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a>", field.getValue(), field.name())));
                        text.setLinksClickable(true);
                        text.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(8, 0, 0, 0);
                        text.setLayoutParams(layoutParams);
                        text.setMovementMethod(LinkMovementMethod.getInstance());
                        break;
                    }
                    case TYPE_ComboBox: {
                        LayoutInflater inflater = getThemedLayoutInflater(builder);
                        Spinner spinner = (Spinner) inflater.inflate(R.layout.webdialog_spinner, null);
                        view = spinner;
                        spinner.setPrompt(field.name());
                        EnvironmentList values = field.getUnsortedValues();
                        ArrayList<String> entries = new ArrayList<String>();
                        // The spinner shows the second part of each pair, while onConfirm sends
                        // the first.
                        for (int j = 0; j < values.size(); ++j)
                            entries.add(values.get(j).getSecond());
                        // With fewer than two choices there is nothing to pick, so the spinner is
                        // shown but disabled.
                        if (entries.size() < 2)
                            spinner.setEnabled(false);
                        ArrayAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, entries);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                        spinner.setPadding(padding, padding, padding, padding);
                        break;
                    }
                }
                // Field types without a case here get no view, so onConfirm never sends them.
                if (view != null) {
                    // The tag is how onConfirm maps each child view back to its field.
                    view.setTag(field);
                    dialogLayout.addView(view);
                }
            }
            setDialogView(builder, dialogLayout);
            builder.setPositiveButton(fields.buttonText(), null);
            builder.setTitle(fields.title());
        }
    }
}

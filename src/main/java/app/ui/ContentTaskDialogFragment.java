/*
 * Base dialog whose subclasses override its empty hooks: buildContent supplies the content,
 * onConfirm reacts to the positive button, and onDialogResult, removeSelf and onDismissed receive
 * outcomes. A ContentManagerDelegate made in onAttach passes on only callbacks whose tag equals
 * taskTag, so awaitTask or startTask must record the tag before the task reports. setBusy keeps
 * the positive button disabled from startTask until the matching callback arrives.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.ContentManagerDelegate;

import util.DeviceUtils;

/**
 * An AlertDialog that waits for one ContentManager task. Its positive button calls onConfirm and
 * leaves the dialog open. A finished task goes to onUrlLoaded, then onDialogResult; a failed one
 * to showError and removeSelf.
 */
public class ContentTaskDialogFragment extends BaseDialogFragment {

    /**
     * Kept by setDialogView so subclasses can reach the view's widgets after the builder has taken
     * it.
     */
    public View dialogView;
    /**
     * Null until awaitTask or startTask runs; tag.equals(null) is false, so callbacks before then
     * are ignored.
     */
    public String taskTag;
    /**
     * Set only on a finish that did not fail, just before onUrlLoaded forwards it to
     * onDialogResult.
     */
    public ContentManager.ContentTaskResult taskResult;
    public ContentManagerDelegate taskDelegate;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Made here rather than earlier because the ContentManager is reached through the attached
        // Context; a new delegate is made on every attach.
        taskDelegate = new ContentManagerDelegate(DeviceUtils.getInstance(context).contentManager, false, true) {
            @Override
            public void onContentTaskFinished(String tag, ContentManager.ContentTaskResult result, String message) {
                // A TASK_RESULT_FAILED result that arrives as a finish is dropped here; only
                // onContentTaskFailed handles failure.
                if (tag.equals(taskTag) && result != ContentManager.ContentTaskResult.TASK_RESULT_FAILED) {
                    taskResult = result;
                    // Re-enables the button before the result hooks run.
                    setBusy(false);
                    onUrlLoaded(message);
                }
            }

            @Override
            public void onContentTaskFailed(String tag, ContentManager.ContentTaskResult result, String message) {
                if (tag.equals(taskTag)) {
                    setBusy(false);
                    showError(message);
                    // removeSelf adds its steps to one transaction; commitAllowingStateLoss lets
                    // it commit even if the callback comes after the activity saved its state.
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    removeSelf(transaction);
                    transaction.commitAllowingStateLoss();
                }
            }
        };
    }

    @Override
    public void onDetach() {
        // Pairs with the delegate made in onAttach.
        taskDelegate.delete();
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the activity as context; buildContent fills the builder before create, so
        // subclasses add title, view and buttons there.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        buildContent(builder);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is replaced in onStart, once the dialog is shown and its buttons exist;
        // this bypasses AlertDialog's dismiss-on-click, so the dialog stays open while the task
        // runs.
        if (getDialog() instanceof AlertDialog) {
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirm();
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hook for subclasses, run after the fragment's own dismiss handling.
        onDismissed();
    }

    public void buildContent(AlertDialog.Builder builder) {
    }

    /**
     * Call from buildContent: puts the view on the builder and keeps it in dialogView.
     */
    public void setDialogView(AlertDialog.Builder builder, View view) {
        builder.setView(view);
        dialogView = view;
    }

    /**
     * Only records the tag, for a task already running; the button is left as it is.
     */
    public void awaitTask(String task) {
        taskTag = task;
    }

    /**
     * Records the tag and disables the positive button until the task finishes or fails.
     */
    public void startTask(String task) {
        awaitTask(task);
        setBusy(true);
    }

    /**
     * Default path for a finished task: the saved result goes on with the message as the extra.
     */
    public void onUrlLoaded(String url) {
        onDialogResult(taskResult, url);
    }

    public void onDialogResult(ContentManager.ContentTaskResult result, String extra) {
    }

    public void onConfirm() {
    }

    /**
     * No effect before the dialog exists or when it has no positive button.
     */
    public void setBusy(boolean busy) {
        if (getDialog() instanceof AlertDialog) {
            Button button = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
            if (button != null) {
                button.setEnabled(!busy);
            }
        }
    }

    /**
     * requireContext throws if the fragment has already detached.
     */
    public void showError(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Empty by default, so a failed task leaves the dialog in place unless a subclass adds its
     * removal.
     */
    public void removeSelf(FragmentTransaction transaction) {
    }

    public void onDismissed() {
    }
}

package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Submits the dialog when the keyboard's Done action fires in its text field.
 */
public class EditorDoneListener implements TextView.OnEditorActionListener {

    public final ContentTaskDialogFragment dialog;

    public EditorDoneListener(ContentTaskDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            dialog.onConfirm();
            return true;
        }
        return false;
    }
}

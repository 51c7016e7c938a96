/*
 * Opens the sign-in dialog on the activity, then resets the delegate's pending action to
 * ACTION_NONE, so a later markDirty hands handleUserAction that value instead of repeating the
 * cleared action.
 */
package app.ui;

import android.view.View;

import com.jalrador.DLM.UserAction;
import com.jalrador.player.ContentManagerActivity;

import java.util.Objects;

public class ActionClearClickListener implements View.OnClickListener {
    public final ContentManagerActivity activity;

    public void onClick(View view) {
        activity.showSignInDialog();
        ActivityContentDelegate controller = activity.controller;
        Objects.requireNonNull(controller);
        controller.pendingAction = UserAction.ActionType.ACTION_NONE;
    }

    public ActionClearClickListener(ContentManagerActivity activity) {
        this.activity = activity;
    }
}

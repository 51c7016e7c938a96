/*
 * Click handler that opens the activity's sign-in dialog and then resets the controller's pending
 * action to ACTION_NONE.
 */
package app.ui;

import android.view.View;

import com.jalrador.DLM.UserAction;
import com.jalrador.player.ContentManagerActivity;

public class ResetActionClickListener implements View.OnClickListener {
    public final ContentManagerActivity activity;

    public ResetActionClickListener(ContentManagerActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // sign in
        activity.showSignInDialog();
        activity.controller.pendingAction = UserAction.ActionType.ACTION_NONE;
    }
}

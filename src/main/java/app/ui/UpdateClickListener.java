/*
 * Click handler that starts a content update through the activity's content manager and then
 * resets the controller's pending action to ACTION_NONE.
 */
package app.ui;

import android.view.View;

import com.jalrador.DLM.UserAction;
import com.jalrador.player.ContentManagerActivity;

public class UpdateClickListener implements View.OnClickListener {
    public final ContentManagerActivity activity;

    public UpdateClickListener(ContentManagerActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.contentManager.update();
        activity.controller.pendingAction = UserAction.ActionType.ACTION_NONE;
    }
}

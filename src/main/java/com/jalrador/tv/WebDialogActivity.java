/*
 * Asks the content manager to prepare a dialog of the type named in the "dialogType" extra, after
 * calling NetworkActivityFragment.showNetworkActivity. An inner delegate reacts to that task. On
 * success it posts a DispatchRunnable carrying the task's message to the activity's handler; on
 * failure it posts a DelegateErrorRunnable instead.
 */
package com.jalrador.tv;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import util.DeviceUtils;
import app.tvui.DelegateErrorRunnable;
import app.tvui.NetworkActivityFragment;
import app.ui.DispatchRunnable;

import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.ContentManagerDelegate;

public class WebDialogActivity extends FragmentActivity {

    public static final int DEFAULT_VALUE;

    public DialogManagerDelegate contentDelegate;
    public Handler handler = new Handler();

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkActivityFragment.showNetworkActivity(getSupportFragmentManager());
        // The delegate is created before prepareDialog is requested, so it exists before that task
        // can report back.
        contentDelegate = new DialogManagerDelegate();

        DeviceUtils.getInstance(this).contentManager.prepareDialog(getIntent().getStringExtra("dialogType"));
    }

    public class DialogManagerDelegate extends ContentManagerDelegate {

        /**
         * Set once a prepare-dialog failure arrives; from then on, finish reports for that task
         * are ignored, so a failed dialog never goes on to dispatch.
         */
        public boolean dialogFailed;
        public final WebDialogActivity activity = WebDialogActivity.this;
        public DialogManagerDelegate() {
            super(DeviceUtils.getInstance(WebDialogActivity.this).contentManager, false, true);
            dialogFailed = false;
        }

        @Override
        public void onContentTaskFinished(String task, ContentManager.ContentTaskResult result, String message) {
            // Finish reports for any other task are ignored.
            if (task.equals(ContentManager.getTASK_PREPARE_DIALOG()) && !dialogFailed) {
                handler.post(new DispatchRunnable(this, message, 1));
            }
        }

        @Override
        public void onContentTaskFailed(String task, ContentManager.ContentTaskResult result, String message) {
            if (task.equals(ContentManager.getTASK_PREPARE_DIALOG())) {
                dialogFailed = true;
                // Failure reports always post, even if an earlier failure already did, so repeated
                // failures each produce an error runnable.
                handler.post(new DelegateErrorRunnable(this, message, 1));
            }
        }

    }

}

package app.tvui;

import android.os.Bundle;
import android.os.Handler;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.ContentManagerDelegate;

import app.streaming.BackgroundTask;
import util.DeviceUtils;

/**
 * Subclasses supply reloadContent(). It runs again when the continue action is clicked.
 */
public abstract class BaseContentFragment extends GuidedStepSupportFragment {
    public Handler handler = new Handler();
    public ContentDelegate delegate = null;

    public String taskTag;



    public abstract void reloadContent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Only the continue action triggers a reload. The progress overlay is shown first so it
        // covers the new load, and any other id is ignored.
        if (action.getId() == GuidedAction.ACTION_ID_CONTINUE) {
            NetworkActivityFragment.showNetworkActivity(getParentFragmentManager());
            reloadContent();
        }
    }

    /**
     * Reacts only to tasks whose tag equals taskTag. Once a failure is seen, failed stays true, so
     * a later finish for the same tag is not posted.
     */
    public class ContentDelegate extends ContentManagerDelegate {
        // Owning fragment, read by the runnables this delegate posts.
        public final BaseContentFragment outer = BaseContentFragment.this;
        public boolean failed = false;

        public ContentDelegate() {
            super(DeviceUtils.getInstance(getActivity()).contentManager, false, true);
        }

        @Override
        public void onContentTaskFailed(String tag, ContentManager.ContentTaskResult result, String description) {
            if (tag.equals(taskTag)) {
                failed = true;
                // The error screen is shown from the fragment's handler, not directly inside this
                // callback.
                handler.post(new DelegateErrorRunnable(this, description, 0));
            }
        }

        @Override
        public void onContentTaskFinished(String tag, ContentManager.ContentTaskResult result, String description) {
            if (tag.equals(taskTag) && !failed) {
                handler.post(new BackgroundTask(this, result, description, 1));
            }
        }
    }
}

package app.ui;

import android.app.Activity;

import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.ContentManagerDelegate;

public abstract class ObservingDelegate extends ContentManagerDelegate {
    /**
     * False until the first markDirty. Subclasses hold back view updates until then.
     */
    public boolean pendingUpdate = false;

    public ObservingDelegate(ContentManager contentManager, boolean requestAccountInfo, boolean requestPlaylists) {
        super(contentManager, requestAccountInfo, requestPlaylists);
    }

    public void markDirty() {
        pendingUpdate = true;
    }

    /** The activity this delegate posts to; none unless a subclass has one. */
    public Activity getActivity() {
        return null;
    }
}

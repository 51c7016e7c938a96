/*
 * Observer whose callbacks all do nothing here and are meant to be overridden. The constructor
 * registers it with the given manager, activate sets the flag, activates the manager and then
 * calls markDirty, and delete deregisters it. After delete the manager reference is null, so a
 * later activate only sets the flag and calls markDirty, and a second delete does nothing.
 */
package com.jalrador.DLM;

public class ContentManagerDelegate {
    public boolean active;
    ContentManager manager;

    // Every delegate gets every callback; the flags asked for account and playlist data, which the
    // manager keeps for all delegates alike.
    public ContentManagerDelegate(ContentManager manager, boolean requestAccountInfo, boolean requestPlaylists) {
        this.manager = manager;
        if (manager != null) {
            manager.addDelegate(this);
        }
    }

    public void activate() {
        active = true;
        if (manager != null) {
            manager.activate();
        }
        // markDirty is an empty hook here and runs after the manager has been activated.
        markDirty();
    }

    public void markDirty() {
    }

    public void delete() {
        if (manager != null) {
            manager.removeDelegate(this);
            // Dropping the reference makes repeated delete calls harmless.
            manager = null;
        }
    }

    public void onStatusChanged(ContentManager.Status status) {
    }

    public void onContentItemChanged(ContentItemChange change) {
    }

    public void onCategoriesChanged(boolean showIncludedContent) {
    }

    public void onCloudStatusChanged(ContentManager.CloudStatus status) {
    }

    public void onUserActionRequired(UserAction action) {
    }

    public void onContentTaskFinished(String tag, ContentManager.ContentTaskResult result, String message) {
    }

    public void onContentTaskFailed(String tag, ContentManager.ContentTaskResult result, String message) {
    }
}

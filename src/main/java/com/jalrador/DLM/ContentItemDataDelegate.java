/*
 * Registers itself with a ContentItemData when constructed, so subclasses hear its status changes
 * in onStatusChanged until delete unregisters it.
 */
package com.jalrador.DLM;

public class ContentItemDataDelegate {
    ContentItemData data;

    public ContentItemDataDelegate(ContentItemData data) {
        this.data = data;
        data.addDelegate(this);
    }

    public void onStatusChanged(ContentItemData.Status status) {
    }

    public void delete() {
        if (data != null) {
            data.removeDelegate(this);
            data = null;
        }
    }
}

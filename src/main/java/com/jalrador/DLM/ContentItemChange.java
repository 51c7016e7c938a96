/*
 * An event about one item: its change type and a message, with a null message stored as empty.
 * isListUpdateRequired is true for all, add and remove, which change which items are listed, and
 * false for updates and download events.
 */
package com.jalrador.DLM;

public class ContentItemChange {
    public enum ChangeType { TYPE_ALL, TYPE_ADD, TYPE_REMOVE, TYPE_UPDATE, TYPE_DOWNLOAD_ACTIVATED, TYPE_DOWNLOAD_PROGRESS }

    final ContentItem item;
    final ChangeType type;
    final String message;

    public ContentItemChange(ContentItem item, ChangeType type) {
        this(item, type, "");
    }

    public ContentItemChange(ContentItem item, ChangeType type, String message) {
        this.item = item;
        this.type = type;
        this.message = message == null ? "" : message;
    }

    public ContentItem item() { return item; }
    public ChangeType type() { return type; }
    public String message() { return message; }

    public boolean isListUpdateRequired() {
        return type == ChangeType.TYPE_ALL || type == ChangeType.TYPE_ADD || type == ChangeType.TYPE_REMOVE;
    }
}

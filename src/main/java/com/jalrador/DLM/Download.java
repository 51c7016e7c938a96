/*
 * Tracks one content item's download. The status and byte counts are volatile because the download
 * thread writes them while UI callers read them, and the expected total comes from the item's
 * "size" info.
 */
package com.jalrador.DLM;

public class Download {
    public enum Status { DOWNLOAD_QUEUED, DOWNLOAD_ACTIVE, DOWNLOAD_SUSPENDED }

    final ContentItem item;
    volatile Status status = Status.DOWNLOAD_QUEUED;
    volatile long bytes;
    volatile long total;
    volatile boolean stopped;

    Download(ContentItem item) {
        this.item = item;
        this.total = item.info.optLong("size");
    }

    public Status status() {
        return status;
    }

    public int progress() {
        // Clamped to 100, and 0 when the total is unknown: 300 of 1200 bytes gives 25.
        return total <= 0 ? 0 : (int) Math.min(100, bytes * 100 / total);
    }

    public String statusText() {
        switch (status) {
            case DOWNLOAD_ACTIVE:
                return "Downloading " + item.title();
            case DOWNLOAD_SUSPENDED:
                return "Suspended: " + item.title();
            default:
                return "Waiting: " + item.title();
        }
    }

    public String progressText() {
        // Integer division drops partial kilobytes, so 1500 bytes shows as 1 KB.
        return (bytes / 1024) + " KB of " + (total / 1024) + " KB (" + progress() + "%)";
    }
}

/*
 * Serial download queue for content items, served by a single daemon worker thread. enqueue,
 * suspend and cancel change the list under the queue's lock. enqueue and suspend then call start,
 * which spawns a worker only when none is running, the queue is not suspended and items are
 * waiting. The worker takes the head item, downloads it outside the lock, then removes it and
 * reports the change, and it exits when the queue is empty or suspended. finished, error and
 * canceled describe the current run and are reset when an item is added to an empty queue.
 */
package com.jalrador.DLM;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class DownloadQueue {
    final ContentManager manager;
    final List<ContentItem> queue = new ArrayList<>();
    volatile boolean suspended;
    Thread thread;
    int finished;
    String error = "";
    boolean canceled;

    DownloadQueue(ContentManager manager) {
        this.manager = manager;
    }

    synchronized int pending() {
        return queue.size();
    }

    synchronized ContentManager.QueueStatus status() {
        // With items waiting, the result is active or suspended; an empty queue reports failed
        // only if the last run recorded an error.
        if (!queue.isEmpty()) {
            return suspended ? ContentManager.QueueStatus.QUEUE_SUSPENDED : ContentManager.QueueStatus.QUEUE_ACTIVE;
        }
        return error.isEmpty() ? ContentManager.QueueStatus.QUEUE_FINISHED : ContentManager.QueueStatus.QUEUE_FAILED;
    }

    synchronized String description() {
        switch (status()) {
            case QUEUE_ACTIVE:
                return queue.size() == 1 ? "Downloading 1 item" : "Downloading " + queue.size() + " items";
            case QUEUE_SUSPENDED:
                return "Downloads suspended";
            case QUEUE_FAILED:
                return "Download failed";
            default:
                return canceled ? "Downloads canceled" : "All downloads finished";
        }
    }

    synchronized String detail() {
        if (!queue.isEmpty()) {
            // Counts items done plus items left, e.g. 2 finished and 3 queued gives "2 of 5
            // finished".
            return finished + " of " + (finished + queue.size()) + " finished";
        }
        return error;
    }

    synchronized void enqueue(ContentItem item) {
        // Skips an item that is already queued or already complete, so the same item never enters
        // twice.
        if (item.download != null || item.isComplete()) {
            return;
        }
        if (queue.isEmpty()) {
            finished = 0;
            error = "";
            canceled = false;
        }
        item.download = new Download(item);
        // An item added while the queue is suspended starts suspended, and start below will not
        // spawn a worker.
        if (suspended) {
            item.download.status = Download.Status.DOWNLOAD_SUSPENDED;
        }
        queue.add(item);
        manager.itemChanged(item, ContentItemChange.ChangeType.TYPE_DOWNLOAD_ACTIVATED);
        if (queue.size() == 1) {
            // A new queue run re-reports the status, on which the app starts its download-status service.
            manager.setStatus(manager.status);
        }
        start();
    }

    synchronized void suspend(boolean suspend) {
        suspended = suspend;
        for (ContentItem item : queue) {
            item.download.status = suspend ? Download.Status.DOWNLOAD_SUSPENDED : Download.Status.DOWNLOAD_QUEUED;
            // When stopped is set, the worker's catch block records no error for this item, and
            // the item stays queued.
            item.download.stopped = suspend;
        }
        // Reports the head item, or null when the queue is empty.
        manager.itemChanged(queue.isEmpty() ? null : queue.get(0), ContentItemChange.ChangeType.TYPE_DOWNLOAD_ACTIVATED);
        start();
        notifyAll();
    }

    synchronized void cancel() {
        for (ContentItem item : queue) {
            item.download.stopped = true;
            // Clearing download lets enqueue accept these items again later.
            item.download = null;
        }
        ContentItem last = queue.isEmpty() ? null : queue.get(0);
        queue.clear();
        canceled = true;
        manager.itemChanged(last, ContentItemChange.ChangeType.TYPE_ALL);
        notifyAll();
    }

    /**
     * start takes no lock itself; its shown callers, enqueue and suspend, already hold the queue's
     * lock.
     */
    void start() {
        if (thread == null && !suspended && !queue.isEmpty()) {
            thread = new Thread(this::run, "dlm-downloads");
            thread.setDaemon(true);
            thread.start();
        }
    }

    void run() {
        while (true) {
            ContentItem item;
            Download download;
            synchronized (this) {
                if (queue.isEmpty() || suspended) {
                    // Clearing thread under the lock lets a later start spawn a fresh worker.
                    thread = null;
                    return;
                }
                item = queue.get(0);
                download = item.download;
                // Resetting these restarts progress from zero when a previously stopped head item
                // is tried again.
                download.stopped = false;
                download.bytes = 0;
            }
            try {
                // For video items the quality preference, "high" by default, is appended as a
                // query parameter.
                String quality = android.preference.PreferenceManager.getDefaultSharedPreferences(manager.context).getString("download_quality_video", "high");
                manager.downloadFile(item.info.optString("file") + (item.contentDescription() == ContentItem.ContentDescription.CONTENT_DESCRIPTION_VIDEO ? "?quality=" + quality : ""), item.file(), download);
                item.setState("size", item.file().length());
                synchronized (this) {
                    finished++;
                    queue.remove(item);
                    item.download = null;
                }
            } catch (IOException e) {
                synchronized (this) {
                    if (download.stopped) {
                        // A stopped download is not an error: the loop re-checks the queue, exits
                        // if it is suspended, and otherwise takes whatever item is now at the
                        // head.
                        continue;
                    }
                    error = item.title() + ": " + ContentManager.message(e);
                    queue.remove(item);
                    item.download = null;
                }
            }
            // The change is reported outside the lock, after either success or failure.
            manager.itemChanged(item, ContentItemChange.ChangeType.TYPE_UPDATE);
        }
    }
}

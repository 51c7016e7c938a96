/*
 * Prepares one item for play or export on a background thread, stepping through statuses that are
 * posted to registered delegates on the main thread. prepare starts the thread and supersedes any
 * earlier one; stages runs the licence check or acquisition, an optional disc check, then either a
 * playback-token request or a local download that is waited on. Each step goes through reach,
 * which can pause at chosen statuses until resumePrepare or cancelPrepare. The object's monitor
 * guards preparation, paused and canceled, and a thread that no longer equals preparation ends
 * without reporting; otherwise run reports one final status.
 */
package com.jalrador.DLM;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class ContentItemData {
    public enum AccessType {
        /**
         * Fixed integer codes per access type; swigToEnum is the reverse lookup and throws for an
         * unknown code.
         */
        ACCESS_PLAY(0), ACCESS_EXPORT(1);

        private final int value;

        AccessType(int value) {
            this.value = value;
        }

        public int swigValue() {
            return value;
        }

        public static AccessType swigToEnum(int value) {
            for (AccessType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            throw new IllegalArgumentException("No enum " + AccessType.class + " with value " + value);
        }
    }

    public enum Status {
        DATA_IDLE, DATA_PREPARING, DATA_READY, DATA_ERROR, DATA_ERROR_NET, DATA_CANCELED,
        DATA_LICENSE_CHECK, DATA_LICENSE_ACQUISITION, DATA_LICENSE_READY, DATA_LICENSE_NOT_ALLOWED,
        DATA_CHECKING_DISC, DATA_DEAUTHORIZE_CONTENT_REQUIRED,
        DATA_INITIALIZING_DOWNLOAD, DATA_SLOW_DOWNLOAD, DATA_CONFIRM_MOBILE_DOWNLOAD
    }

    public enum TargetDevice { TARGET_DEVICE_LOCAL, TARGET_DEVICE_CAST, TARGET_DEVICE_STREAM }

    public enum UsageState { USAGE_INACTIVE, USAGE_ACTIVE, USAGE_PAUSED }

    /**
     * After this long with progress still under 10, a slow-download status is reported once.
     */
    static final long SLOW_DOWNLOAD_MILLIS = 15000;

    final ContentItem item;
    final AccessType access;
    final List<ContentItemDataDelegate> delegates = new ArrayList<>();
    /**
     * Statuses at which reach pauses; DATA_CONFIRM_MOBILE_DOWNLOAD pauses whether listed or not.
     */
    final Set<Status> autoPause = EnumSet.noneOf(Status.class);
    /**
     * Content types that take the playback-token path even on the local device.
     */
    final Set<ContentItem.ContentType> streamingTypes = EnumSet.noneOf(ContentItem.ContentType.class);
    TargetDevice target = TargetDevice.TARGET_DEVICE_LOCAL;
    volatile Status status = Status.DATA_IDLE;
    volatile String errorDesc = "";
    volatile License license;
    volatile String playbackToken = "";
    volatile String contentURL = "";
    volatile UsageState usage = UsageState.USAGE_INACTIVE;
    /**
     * The current preparation thread; threads compare themselves with it to learn they were
     * superseded.
     */
    Thread preparation;
    boolean paused;
    boolean canceled;

    public ContentItemData(ContentItem item, AccessType access) {
        this.item = item;
        this.access = access;
    }

    synchronized void addDelegate(ContentItemDataDelegate delegate) {
        delegates.add(delegate);
        ContentManager.endWithScreen(delegate, delegate::delete);
    }

    synchronized void removeDelegate(ContentItemDataDelegate delegate) {
        delegates.remove(delegate);
    }

    void report(Status status) {
        // Stored at once for readers, while delegates hear of it later on the main thread.
        this.status = status;
        item.manager.main.post(() -> {
            List<ContentItemDataDelegate> targets;
            synchronized (this) {
                // Copied under the lock so delegates can add or remove themselves while being
                // called.
                targets = new ArrayList<>(delegates);
            }
            for (ContentItemDataDelegate delegate : targets) {
                // Skips delegates attached to another data object.
                if (delegate.data == this) {
                    delegate.onStatusChanged(status);
                }
            }
        });
    }

    public void addAutoPauseStatus(Status status) {
        autoPause.add(status);
    }

    public void addStreamingContentType(ContentItem.ContentType type) {
        streamingTypes.add(type);
    }

    public void setTargetDevice(TargetDevice target) {
        this.target = target;
    }

    public synchronized void prepare() {
        // Wakes the old thread; since preparation then points at the new one, the old one gives up
        // without reporting. canceled is reset right after, so the flag alone does not stop it.
        if (preparation != null) {
            canceled = true;
            notifyAll();
        }
        canceled = false;
        paused = false;
        errorDesc = "";
        Thread thread = new Thread(() -> run(Thread.currentThread()), "dlm-prepare");
        // Daemon, so a paused preparation does not keep the process alive.
        thread.setDaemon(true);
        preparation = thread;
        thread.start();
    }

    public synchronized void resumePrepare() {
        paused = false;
        notifyAll();
    }

    public synchronized void cancelPrepare() {
        canceled = true;
        notifyAll();
        // With nothing running, the cancel is reported here, once; a running thread reports it
        // from run.
        if (preparation == null && status != Status.DATA_CANCELED) {
            report(Status.DATA_CANCELED);
        }
    }

    // Reports a status and, for one of the pausing statuses, waits for resumePrepare or cancelPrepare.
    boolean reach(Status status, Thread thread) throws InterruptedException {
        synchronized (this) {
            // A canceled or superseded thread reports nothing more.
            if (canceled || preparation != thread) {
                return false;
            }
            report(status);
            if (autoPause.contains(status) || status == Status.DATA_CONFIRM_MOBILE_DOWNLOAD) {
                paused = true;
                // Loops to survive spurious wakeups; leaves when resumed, canceled or superseded.
                while (paused && !canceled && preparation == thread) {
                    wait();
                }
            }
            // True means carry on to the next stage.
            return !canceled && preparation == thread;
        }
    }

    void run(Thread thread) {
        Status end;
        try {
            end = stages(thread);
        } catch (InterruptedException e) {
            end = Status.DATA_CANCELED;
        } catch (IOException e) {
            errorDesc = ContentManager.message(e);
            end = Status.DATA_ERROR_NET;
        }
        synchronized (this) {
            if (preparation != thread) {
                return;
            }
            preparation = null;
            // The flag overrides what stages returned, so a cancel during the last step still ends
            // as DATA_CANCELED.
            report(canceled ? Status.DATA_CANCELED : end);
        }
    }

    // The licence gate comes first: nothing is played, streamed, cast or exported without a valid
    // licence for this access.
    Status stages(Thread thread) throws InterruptedException, IOException {
        ContentManager manager = item.manager;
        // Licences are looked up and requested per action name.
        String action = access == AccessType.ACCESS_EXPORT ? "export" : "play";
        if (!reach(Status.DATA_LICENSE_CHECK, thread)) {
            return Status.DATA_CANCELED;
        }
        license = LicenseManager.defaultManager().find(item, action);
        if (license == null) {
            // Without a token no licence can be fetched, so the item is not allowed; a cancel
            // while reaching the acquisition status ends as canceled instead.
            if (manager.token == null || !reach(Status.DATA_LICENSE_ACQUISITION, thread)) {
                return canceled ? Status.DATA_CANCELED : Status.DATA_LICENSE_NOT_ALLOWED;
            }
            Status refused = acquireLicense(action, thread);
            if (refused != null) {
                return refused;
            }
        }
        // Shared with the item, where getLicense reads it.
        item.license = license;
        if (!reach(Status.DATA_LICENSE_READY, thread)) {
            return Status.DATA_CANCELED;
        }
        if (item.info.optBoolean("usb") && !reach(Status.DATA_CHECKING_DISC, thread)) {
            return Status.DATA_CANCELED;
        }
        // Casting, streaming and listed streaming types skip the download and take a token and URL
        // from the server.
        if (target != TargetDevice.TARGET_DEVICE_LOCAL || streamingTypes.contains(item.contentType())) {
            try {
                JSONObject answer = manager.call("POST", "/playbacktoken", new JSONObject().put("id", item.id).put("licenseKey", license.keyId()).put("target", target.name()));
                playbackToken = answer.optString("token");
                contentURL = answer.optString("url");
            } catch (JSONException e) {
                throw new IOException(e);
            } catch (ContentManager.ServiceException e) {
                // Only 403 becomes a refusal with its message; other service errors are rethrown.
                if (e.code != 403) {
                    throw e;
                }
                errorDesc = ContentManager.message(e);
                return Status.DATA_LICENSE_NOT_ALLOWED;
            }
            return Status.DATA_READY;
        }
        // Media items and complete files go straight to the local URL.
        if (!item.isComplete() && item.storageStatus() != ContentItem.StorageStatus.STORAGE_MEDIA) {
            // On a mobile network without permission, pauses for the user's answer: resumePrepare
            // continues, cancelPrepare stops.
            if (mobileNetwork(manager.context) && !NetworkSettings.defaultSettings().getAllowMobileDownloads() && !reach(Status.DATA_CONFIRM_MOBILE_DOWNLOAD, thread)) {
                return Status.DATA_CANCELED;
            }
            if (!reach(Status.DATA_INITIALIZING_DOWNLOAD, thread)) {
                return Status.DATA_CANCELED;
            }
            manager.downloads.enqueue(item);
            if (!reach(Status.DATA_PREPARING, thread)) {
                return Status.DATA_CANCELED;
            }
            long started = System.currentTimeMillis();
            boolean warned = false;
            while (!item.isComplete()) {
                // The download vanishing before completion counts as a failure, with the download
                // queue's detail as the message.
                if (item.download == null) {
                    errorDesc = manager.downloads.detail();
                    return Status.DATA_ERROR_NET;
                }
                // Warns once: after 15 seconds with progress under 10, reports slow download, then
                // returns to preparing.
                if (!warned && System.currentTimeMillis() - started > SLOW_DOWNLOAD_MILLIS && item.download.progress() < 10) {
                    warned = true;
                    if (!reach(Status.DATA_SLOW_DOWNLOAD, thread) || !reach(Status.DATA_PREPARING, thread)) {
                        return Status.DATA_CANCELED;
                    }
                }
                // Polls every 200 ms and checks for cancel after each sleep.
                Thread.sleep(200);
                if (canceled || preparation != thread) {
                    return Status.DATA_CANCELED;
                }
            }
        }
        // Local access gets a file URI of the downloaded content.
        contentURL = item.file().toURI().toString();
        return Status.DATA_READY;
    }

    // Sets the licence, or answers how it was refused: not allowed (403), an expired session (401), which signs
    // out as the core's other calls do, or held on as many devices as the account allows (409), where the user
    // may free one and the licence is asked for again.
    Status acquireLicense(String action, Thread thread) throws IOException, InterruptedException {
        try {
            JSONObject answer = item.manager.call("POST", "/license", new JSONObject().put("id", item.id).put("action", action).put("device", item.manager.deviceId()));
            license = LicenseManager.defaultManager().getLicenseFromResponse(answer.optString("license"), AESDecryptor.DecryptionType.AES_128_CBC);
            // A response the licence manager cannot read is a refusal.
            return license == null ? Status.DATA_LICENSE_NOT_ALLOWED : null;
        } catch (ContentManager.ServiceException e) {
            errorDesc = ContentManager.message(e);
            if (e.code == 409) {
                // Once the user frees a device and resumePrepare runs, the request is retried by
                // recursion; each further 409 pauses again.
                return reach(Status.DATA_DEAUTHORIZE_CONTENT_REQUIRED, thread) ? acquireLicense(action, thread) : Status.DATA_CANCELED;
            }
            if (e.code == 401) {
                item.manager.signedOut(UserAction.ActionType.ACTION_REAUTH);
            }
            return e.code == 403 || e.code == 401 ? Status.DATA_LICENSE_NOT_ALLOWED : Status.DATA_ERROR;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static boolean mobileNetwork(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // Only an active mobile network counts; no connectivity service or no active network reads
        // as not mobile.
        return network != null && network.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public int statusProgress() {
        Download download = item.download;
        // Without a download, 100 when the file is complete, else -1.
        return download == null ? (item.isComplete() ? 100 : -1) : download.progress();
    }

    public String errorDesc() {
        return errorDesc;
    }

    public ContentItem contentItem() {
        return item;
    }

    public License license() {
        return license;
    }

    public String playbackToken() {
        return playbackToken;
    }

    public String contentURL() {
        return contentURL;
    }

    public void setUsageState(UsageState state) {
        // User activity is reported only on entering the active state, not on repeats.
        if (state == UsageState.USAGE_ACTIVE && usage != state) {
            item.manager.reportUserActivity();
        }
        usage = state;
    }

    public boolean getPlaybackShuffle() {
        // Stored in the item's state, where getNextPlaybackChapter reads the same flags.
        return item.state().optBoolean("shuffle");
    }

    public void setPlaybackShuffle(boolean shuffle) {
        item.setState("shuffle", shuffle);
    }

    public boolean getPlaybackRepeat() {
        return item.state().optBoolean("repeat");
    }

    public void setPlaybackRepeat(boolean repeat) {
        item.setState("repeat", repeat);
    }
}

package com.jalrador.DLM;

import java.util.ArrayList;
import java.util.List;

public class ContentItemData {
    public enum AccessType {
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

    final ContentItem item;
    final AccessType access;
    final List<ContentItemDataDelegate> delegates = new ArrayList<>();
    Status status = Status.DATA_IDLE;

    public ContentItemData(ContentItem item, AccessType access) {
        this.item = item;
        this.access = access;
    }

    synchronized void addDelegate(ContentItemDataDelegate delegate) { delegates.add(delegate); }

    synchronized void removeDelegate(ContentItemDataDelegate delegate) { delegates.remove(delegate); }

    public void addAutoPauseStatus(Status status) {}
    public void addStreamingContentType(ContentItem.ContentType type) {}
    public void setTargetDevice(TargetDevice target) {}
    public void prepare() {}
    public void resumePrepare() {}
    public void cancelPrepare() {}
    public int statusProgress() { return -1; }
    public String errorDesc() { return ""; }
    public ContentItem contentItem() { return item; }
    public License license() { return null; }
    public String playbackToken() { return ""; }
    public String contentURL() { return ""; }
    public void setUsageState(UsageState state) {}
    public boolean getPlaybackShuffle() { return false; }
    public void setPlaybackShuffle(boolean shuffle) {}
    public boolean getPlaybackRepeat() { return false; }
    public void setPlaybackRepeat(boolean repeat) {}
}

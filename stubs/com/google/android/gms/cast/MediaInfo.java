// Stand-in for Google Cast's MediaInfo: the content URL, stream type and content type of a cast load.

package com.google.android.gms.cast;

public final class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    final String contentId;
    int streamType;
    String contentType;

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public static final class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}

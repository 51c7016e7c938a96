package com.jalrador.DLM;

import java.util.ArrayList;
import java.util.List;

public class StreamingMediaInfo {
    public static class PlaylistTitle {
        final String title;
        final String contentURL;

        PlaylistTitle(String title, String contentURL) {
            this.title = title;
            this.contentURL = contentURL;
        }

        public String contentURL() { return contentURL; }
    }

    final List<PlaylistTitle> playlist = new ArrayList<>();
    String licenseURLWidevine = "";

    StreamingMediaInfo() {
    }

    public static StreamingMediaInfo getForToken(String playbackToken) { return new StreamingMediaInfo(); }

    public int getPlaylistCount() { return playlist.size(); }

    public PlaylistTitle getPlaylistTitle(long index) { return playlist.get((int) index); }

    public String getLicenseURLWidevine() { return licenseURLWidevine; }
}

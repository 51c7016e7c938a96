/*
 * Resolves a playback token into a playlist of titled content URLs plus a Widevine licence URL by
 * asking the current ContentManager's service. getForToken builds and fills the object, and the
 * accessors then read it.
 */
package com.jalrador.DLM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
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

        public String contentURL() {
            return contentURL;
        }
    }

    final List<PlaylistTitle> playlist = new ArrayList<>();
    /**
     * Stays "" when the answer has no licenseURL or the request fails.
     */
    String licenseURLWidevine = "";

    StreamingMediaInfo() {
    }

    // An unknown or refused token gives an empty playlist.
    public static StreamingMediaInfo getForToken(String playbackToken) {
        StreamingMediaInfo info = new StreamingMediaInfo();
        ContentManager manager = ContentManager.current;
        // With no manager or no token, an empty playlist is returned without any request.
        if (manager == null || playbackToken == null) {
            return info;
        }
        try {
            // The token is URI-encoded, so characters such as & or = stay inside the query value.
            JSONObject answer = manager.call("GET", "/streaming?token=" + android.net.Uri.encode(playbackToken), null);
            JSONArray titles = answer.getJSONArray("titles");
            for (int i = 0; i < titles.length(); i++) {
                // url is required: getString throws if it is missing, which ends the loop. A
                // missing title becomes "".
                info.playlist.add(new PlaylistTitle(titles.getJSONObject(i).optString("title"), titles.getJSONObject(i).getString("url")));
            }
            info.licenseURLWidevine = answer.optString("licenseURL");
        } catch (IOException | JSONException e) {
            // Clearing drops titles added before the failure, so a failed answer gives an empty
            // playlist rather than a partial one. The licence URL is set only after every title
            // has been read.
            info.playlist.clear();
        }
        return info;
    }

    public int getPlaylistCount() {
        return playlist.size();
    }

    /**
     * The long index is cast to int, and List.get throws IndexOutOfBoundsException for any index
     * outside 0 to getPlaylistCount()-1.
     */
    public PlaylistTitle getPlaylistTitle(long index) {
        return playlist.get((int) index);
    }

    public String getLicenseURLWidevine() {
        return licenseURLWidevine;
    }
}

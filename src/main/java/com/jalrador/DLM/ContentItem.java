/*
 * One library entry, built from an info JSON object plus a per-item state object kept in the
 * manager's shared local object and saved to preferences under "local". Getters read info with opt
 * defaults, so missing fields give empty strings, zero or false instead of exceptions, while user
 * settings such as rating, bookmark, shuffle, repeat, hidden and external go through setState.
 * Storage status, completeness and removal combine info, state and the content file on disk named
 * after the id. ContentItemData stores the licence here; download is only read in this class.
 */
package com.jalrador.DLM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ContentItem {
    public enum ContentType { CONTENT_UNKNOWN, CONTENT_FLUXVIDEO, CONTENT_FLUXMOBILE, CONTENT_JALRADOR, CONTENT_FLUXAUDIO, CONTENT_EPUB, CONTENT_PACKAGE, CONTENT_COLLECTION }

    public enum StorageStatus { STORAGE_CLOUD, STORAGE_MEDIA, STORAGE_EXTERNAL }

    public enum Visibility { VISIBILITY_DEFAULT, VISIBILITY_LOCKED }

    public enum ImageType { IMAGE_TYPE_THUMBNAIL, IMAGE_TYPE_COVER }

    public enum ContentDescription { CONTENT_DESCRIPTION_VIDEO, CONTENT_DESCRIPTION_MUSIC, CONTENT_DESCRIPTION_SPOKEN, CONTENT_DESCRIPTION_TEXT }

    public static class Chapter {
        final String title;
        final int playLength;

        Chapter(String title, int playLength) {
            this.title = title;
            this.playLength = playLength;
        }

        /**
         * Empty titles come back as null, which export turns into a numbered track name.
         */
        public String title() { return title.isEmpty() ? null : title; }
        public int playLength() { return playLength; }
    }

    /**
     * Same order as ContentType, so contentType maps a matching index straight to values()[i];
     * index 0 is skipped, leaving unmatched types as CONTENT_UNKNOWN.
     */
    static final String[] TYPES = {"", "video", "mobile", "dvd", "audio", "epub", "package", "collection"};

    final ContentManager manager;
    final String id;
    volatile JSONObject info;
    volatile Download download;
    volatile License license;

    ContentItem(ContentManager manager, JSONObject info) {
        this.manager = manager;
        this.id = info.optString("id");
        this.info = info;
    }

    JSONObject state() {
        // Locks the shared local object so reads do not interleave with setState writes; an item
        // without state gets a fresh empty object that is not stored until setState puts it.
        synchronized (manager.local) {
            JSONObject state = manager.local.optJSONObject(id);
            return state == null ? new JSONObject() : state;
        }
    }

    void setState(String key, Object value) {
        synchronized (manager.local) {
            try {
                // Read-modify-write of this item's state under the lock, after which the whole
                // local object is saved, so each change rewrites every item's state.
                manager.local.put(id, state().put(key, value));
            } catch (JSONException ignored) {
            }
            manager.store.edit().putString("local", manager.local.toString()).apply();
        }
    }

    boolean hidden() {
        return state().optBoolean("hidden");
    }

    File file() {
        return new File(manager.getContentPath(), id + ".flx");
    }

    boolean inCategory(String path) {
        // The all-items and sorted views take every item except usb ones; other paths match an
        // exact category or any one below it, e.g. /music matches /music/jazz but not /musical.
        if (path.equals("/") || path.equals("/recent") || path.equals("/titles") || path.equals("/artists")) {
            return !info.optBoolean("usb");
        }
        JSONArray categories = info.optJSONArray("categories");
        for (int i = 0; categories != null && i < categories.length(); i++) {
            if (categories.optString(i).equals(path) || categories.optString(i).startsWith(path + "/")) {
                return true;
            }
        }
        return false;
    }

    boolean matches(String query) {
        // Searches title, director and summary together after lowercasing them with Locale.ROOT;
        // the query is not lowercased here, so it must already be lowercase to match.
        return query.isEmpty() || (title() + "\n" + director() + "\n" + summary()).toLowerCase(Locale.ROOT).contains(query);
    }

    String sectionTitle(String path) {
        if (path.equals("/titles")) {
            String title = title().trim();
            // Groups by the upper-cased first letter; empty titles or ones starting with a digit
            // or symbol go under #. Example: "  zebra" gives Z, "42" gives #.
            return title.isEmpty() || !Character.isLetter(title.charAt(0)) ? "#" : title.substring(0, 1).toUpperCase(Locale.ROOT);
        }
        if (path.equals("/artists")) {
            // A blank director falls into the unknown group.
            return director().isEmpty() ? GroupedContentItemList.getGROUP_UNKNOWN() : director();
        }
        // Any other path groups by kind of content.
        switch (contentType()) {
            case CONTENT_FLUXAUDIO:
                return "Audio";
            case CONTENT_EPUB:
            case CONTENT_PACKAGE:
                return "Books";
            case CONTENT_COLLECTION:
                return "Collections";
            default:
                return "Video";
        }
    }

    JSONObject toPageJSON() {
        JSONObject json = new JSONObject();
        try {
            // Built from the same getters, with share and members passed through as stored; JSON
            // errors are swallowed, so a partial object may come back.
            json.put("id", id).put("title", title()).put("summary", summary()).put("director", director()).put("year", year())
                    .put("type", info.optString("type")).put("image", getImageURL(ImageType.IMAGE_TYPE_COVER)).put("storage", storageStatus().name())
                    .put("complete", isComplete()).put("rating", getUserRating()).put("share", info.optJSONObject("share")).put("members", info.optJSONArray("members"));
            JSONArray chapters = new JSONArray();
            for (Chapter chapter : chapters()) {
                // Uses the raw title field, so an empty title stays an empty string here rather
                // than null.
                chapters.put(new JSONObject().put("title", chapter.title).put("length", chapter.playLength));
            }
            json.put("chapters", chapters);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public String contentID() {
        return id;
    }

    public String title() {
        return info.optString("title");
    }

    public String summary() {
        return info.optString("summary");
    }

    public String director() {
        return info.optString("director");
    }

    public int year() {
        return info.optInt("year");
    }

    public ContentType contentType() {
        for (int i = 1; i < TYPES.length; i++) {
            if (TYPES[i].equals(info.optString("type"))) {
                return ContentType.values()[i];
            }
        }
        return ContentType.CONTENT_UNKNOWN;
    }

    public ContentDescription contentDescription() {
        switch (contentType()) {
            case CONTENT_FLUXAUDIO:
                return info.optString("description").equals("music") ? ContentDescription.CONTENT_DESCRIPTION_MUSIC : ContentDescription.CONTENT_DESCRIPTION_SPOKEN;
            case CONTENT_EPUB:
            case CONTENT_PACKAGE:
                return ContentDescription.CONTENT_DESCRIPTION_TEXT;
            default:
                return ContentDescription.CONTENT_DESCRIPTION_VIDEO;
        }
    }

    public StorageStatus storageStatus() {
        // A usb item is on the medium only if marked onMedium and not locked; any other item only
        // when its file is complete. Failing that, the external flag in state chooses between
        // external and cloud.
        if (info.optBoolean("usb") ? info.optBoolean("onMedium") && !info.optBoolean("locked") : isComplete()) {
            return StorageStatus.STORAGE_MEDIA;
        }
        return state().optBoolean("external") ? StorageStatus.STORAGE_EXTERNAL : StorageStatus.STORAGE_CLOUD;
    }

    public Visibility getVisibility() {
        return info.optBoolean("locked") ? Visibility.VISIBILITY_LOCKED : Visibility.VISIBILITY_DEFAULT;
    }

    public String getImageURL() {
        return getImageURL(ImageType.IMAGE_TYPE_THUMBNAIL);
    }

    public String getImageURL(ImageType type) {
        return info.optString(type == ImageType.IMAGE_TYPE_COVER ? "cover" : "thumbnail");
    }

    public boolean isCloudAvailable() {
        return !info.optBoolean("usb");
    }

    /**
     * hide only sets a state flag and reports a removal, leaving the file; otherwise the file is
     * deleted and usb items leave the manager's map.
     */
    public void remove(boolean hide) {
        if (hide) {
            setState("hidden", true);
            manager.itemChanged(this, ContentItemChange.ChangeType.TYPE_REMOVE);
            return;
        }
        // Read before the delete, since afterwards isComplete fails and the status would no longer
        // show where the item was.
        StorageStatus storage = storageStatus();
        file().delete();
        if (!isCloudAvailable()) {
            synchronized (manager) {
                manager.items.remove(id);
            }
        }
        // Usb items and ones on external storage are reported as removed; others stay listed and
        // are only updated.
        manager.itemChanged(this, !isCloudAvailable() || storage == StorageStatus.STORAGE_EXTERNAL ? ContentItemChange.ChangeType.TYPE_REMOVE : ContentItemChange.ChangeType.TYPE_UPDATE);
    }

    public boolean isComplete() {
        File file = file();
        // Complete when info gives a positive size and the file's length equals the size in state,
        // or info's size if state has none. Example: info size 5000 and no state size needs
        // exactly 5000 bytes on disk.
        return info.optInt("size") > 0 && file.isFile() && file.length() == state().optLong("size", info.optInt("size"));
    }

    public void setUserRating(float rating) {
        // Saved locally first; the server is told only when a token is present, on the background
        // executor, and a failed call is ignored so the local rating stands.
        setState("rating", (double) rating);
        if (manager.token != null) {
            manager.background.execute(() -> {
                try {
                    manager.call("POST", "/rating", new JSONObject().put("id", id).put("rating", (double) rating));
                } catch (Exception ignored) {
                }
            });
        }
    }

    public float getUserRating() {
        return (float) state().optDouble("rating", 0);
    }

    public void setUserFeedbackIgnore(boolean ignore) {
        setState("feedbackIgnore", ignore);
    }

    public ShareInformation getShareInformation() {
        JSONObject share = info.optJSONObject("share");
        // No share information without a url; the subject falls back to the title.
        if (share == null || share.optString("url").isEmpty()) {
            return null;
        }
        return new ShareInformation(share.optString("text"), share.optString("url"), share.optString("subject", title()));
    }

    public ContentExportHelper prepareExport() throws Exception {
        // Only a fully downloaded file can be exported, checked when the helper is made.
        if (!isComplete()) {
            throw new Exception("\"" + title() + "\" has not been downloaded to this device.");
        }
        return new ContentExportHelper(this);
    }

    public void setExternalStorage(boolean external) {
        setState("external", external);
        manager.itemChanged(this, ContentItemChange.ChangeType.TYPE_UPDATE);
    }

    public Download download() {
        return download;
    }

    public List<Chapter> chapters() {
        List<Chapter> list = new ArrayList<>();
        JSONArray chapters = info.optJSONArray("chapters");
        // A new list each call; missing fields give an empty title and zero length.
        for (int i = 0; chapters != null && i < chapters.length(); i++) {
            JSONObject chapter = chapters.optJSONObject(i);
            list.add(new Chapter(chapter.optString("title"), chapter.optInt("length")));
        }
        return list;
    }

    public int getNextPlaybackChapter(int current) {
        int count = chapters().size();
        if (count == 0) {
            return -1;
        }
        if (state().optBoolean("shuffle")) {
            // Shuffle adds 1 to count-1 to the current index, so it picks among the other
            // chapters: with 5 chapters and current 3, the result is 4, 0, 1 or 2, never 3. A
            // single chapter repeats only with repeat on; -1 means stop.
            return count == 1 ? (state().optBoolean("repeat") ? 0 : -1) : (current + 1 + new Random().nextInt(count - 1)) % count;
        }
        if (current + 1 < count) {
            return current + 1;
        }
        // Past the last chapter, repeat wraps to the first; otherwise -1.
        return state().optBoolean("repeat") ? 0 : -1;
    }

    public Bookmark getResumeBookmark() {
        JSONObject state = state();
        // Missing values read as 0, giving an empty Bookmark.
        return new Bookmark(state.optInt("position"), state.optInt("chapter"));
    }

    public void setResumeBookmark(Bookmark bookmark) {
        // Two separate setState calls, each saving the whole local object.
        setState("position", bookmark.getPosition());
        setState("chapter", bookmark.getChapter());
    }

    public License getLicense() {
        return license;
    }

    public void setLicense(License license) {
        this.license = license;
    }
}

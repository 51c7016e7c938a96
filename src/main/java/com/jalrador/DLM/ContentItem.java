package com.jalrador.DLM;

import java.util.ArrayList;
import java.util.List;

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

        public String title() { return title; }
        public int playLength() { return playLength; }
    }

    final ContentManager manager;
    final String id;

    ContentItem(ContentManager manager, String id) {
        this.manager = manager;
        this.id = id;
    }

    public String contentID() { return id; }
    public String title() { return ""; }
    public String summary() { return ""; }
    public String director() { return ""; }
    public int year() { return 0; }
    public ContentType contentType() { return ContentType.CONTENT_UNKNOWN; }
    public ContentDescription contentDescription() { return ContentDescription.CONTENT_DESCRIPTION_VIDEO; }
    public StorageStatus storageStatus() { return StorageStatus.STORAGE_CLOUD; }
    public Visibility getVisibility() { return Visibility.VISIBILITY_DEFAULT; }
    public String getImageURL() { return ""; }
    public String getImageURL(ImageType type) { return ""; }
    public boolean isCloudAvailable() { return false; }
    public void remove(boolean hide) {}
    public boolean isComplete() { return false; }
    public void setUserRating(float rating) {}
    public float getUserRating() { return 0; }
    public void setUserFeedbackIgnore(boolean ignore) {}
    public ShareInformation getShareInformation() { return null; }
    public ContentExportHelper prepareExport() throws Exception { return new ContentExportHelper(this); }
    public void setExternalStorage(boolean external) {}
    public Download download() { return null; }
    public List<Chapter> chapters() { return new ArrayList<>(); }
    public int getNextPlaybackChapter(int current) { return -1; }
    public Bookmark getResumeBookmark() { return new Bookmark(); }
    public void setResumeBookmark(Bookmark bookmark) {}
    public License getLicense() { return null; }
    public void setLicense(License license) {}
}

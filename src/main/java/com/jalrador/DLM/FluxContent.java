/*
 * Classifies URLs found in an item's content by scheme and file extension, and builds file names
 * from titles. The print type is only stored.
 */
package com.jalrador.DLM;

import android.net.Uri;

import java.util.Locale;

// The container of an item's HTML/PDF content: maps the URLs its pages navigate to.
public class FluxContent {
    final ContentItem item;
    int externalPrintType;

    public FluxContent(ContentItem item) {
        this.item = item;
    }

    public static String buildFileNameFromStr(String title) {
        // Replaces characters not allowed in file names, and control characters, with underscores:
        // "A/B: C" becomes "A_B_ C". A blank result falls back to "content".
        String name = title.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_").trim();
        return name.isEmpty() ? "content" : name;
    }

    public void setExternalPrintType(int type) {
        externalPrintType = type;
    }

    public NavigationInformation getNavigationInformation(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme();
        // Any scheme starting with "http", plus mailto and tel, opens outside the content.
        // Everything else, including a URL with no scheme, stays inside.
        if (scheme.startsWith("http") || scheme.equals("mailto") || scheme.equals("tel")) {
            return new NavigationInformation("", false, NavigationInformation.NavType.NAV_EXTERNAL);
        }
        if (getContainerFileNameFromURL(url).toLowerCase(Locale.ROOT).endsWith(".pdf")) {
            return new NavigationInformation("", true, NavigationInformation.NavType.NAV_PDF);
        }
        return new NavigationInformation("", true, NavigationInformation.NavType.NAV_INTERNAL);
    }

    public String getContainerFileNameFromURL(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        String path = uri.getPath();
        // Returns the last path segment, which is "" for a null or empty path and for a path
        // ending in "/".
        return path == null || path.isEmpty() ? "" : path.substring(path.lastIndexOf('/') + 1);
    }
}

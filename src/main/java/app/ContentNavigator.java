/*
 * Unpacks every entry of the item's zip file, found at the activity's content URL, into the cache
 * directory content/<contentID> and picks the start page as it goes. Only targetURL depends on the
 * entries; the container is built from the item alone and answers getNavigationInformation by
 * itself. The extracted tree stays on disk until finalize() runs the recursive delete on
 * directory.
 */
package app;

import android.net.Uri;
import android.util.Log;

import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.FluxContent;
import com.jalrador.DLM.NavigationInformation;

import common.ContentItemActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Opens an item's packaged HTML content (a zip container, as an EPUB is) into the activity's cache
 * and points targetURL at its start page: index.html, else the first HTML file. The container
 * classifies each URL the pages navigate to. finalize() removes the unpacked files.
 */
public class ContentNavigator {
    public FluxContent container;
    /**
     * This stays about:blank when the zip can't be opened or holds no HTML entry, so callers still
     * get a URL they can load.
     */
    public String targetURL = "about:blank";
    public File directory;

    public ContentNavigator(ContentItemActivity activity, ContentItem item) {
        container = new FluxContent(item);
        // There is one directory per contentID, so opening the same item again writes over the
        // files already there.
        directory = new File(activity.getCacheDir(), "content/" + item.contentID());
        File start = null;
        try (ZipFile zip = new ZipFile(new File(URI.create(activity.mContentItemData.contentURL())))) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File file = extract(zip, entry, directory);
                String name = entry.getName().toLowerCase();
                // Because && binds tighter than ||, an entry named exactly index.html, compared in
                // lower case, wins wherever it comes; otherwise the first .html, .htm or .xhtml
                // entry wins. Example: entries "a.htm" then "index.html" give index.html, and
                // "a.htm" then "b.html" give a.htm. A nested "sub/index.html" only counts as an
                // ordinary HTML entry.
                if (name.equals("index.html") || start == null && (name.endsWith(".html") || name.endsWith(".htm") || name.endsWith(".xhtml"))) {
                    start = file;
                }
            }
        } catch (IOException e) {
            // Entries extracted before the error stay on disk, and start keeps whatever was found
            // before it.
            Log.e("ContentNavigator", "Cannot open the content of " + item.contentID(), e);
        }
        if (start != null) {
            targetURL = Uri.fromFile(start).toString();
        }
    }

    /**
     * Writes one container entry below directory and returns its file.
     */
    public static File extract(ZipFile zip, ZipEntry entry, File directory) throws IOException {
        // The entry name is resolved beneath directory, so "OEBPS/ch1.xhtml" lands at
        // directory/OEBPS/ch1.xhtml.
        File file = new File(directory, entry.getName());
        if (entry.isDirectory()) {
            file.mkdirs();
            return file;
        }
        // Parent folders are created here because a file entry may come before its folder's entry,
        // or have no folder entry at all.
        file.getParentFile().mkdirs();
        try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[16384];
            // read returns -1 at the end of the entry, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    public NavigationInformation getNavigationInformation(String url) {
        return container.getNavigationInformation(url);
    }

    @Override
    public void finalize() {
        // The garbage collector decides whether and when finalize runs, so the unpacked files stay
        // until then.
        delete(directory);
    }

    public static void delete(File file) {
        // listFiles returns null for a plain file, which ends the recursion. Children are deleted
        // first because File.delete fails on a directory that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}

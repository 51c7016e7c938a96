/*
 * Copies a downloaded item's content file to a destination on the manager's background executor,
 * reporting percentage progress and then one completion message through a delegate that may be
 * swapped or cleared at any time. export picks between one whole copy and a per-chapter split,
 * copy streams the bytes and records each finished file, and exportedFiles returns a snapshot of
 * those paths.
 */
package com.jalrador.DLM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ContentExportHelper {
    final ContentItem item;
    /**
     * Volatile and read once into a local before each call, so clearing it on another thread
     * cannot cause a null call between check and use.
     */
    volatile ContentExportHelperDelegate delegate;
    final StringVector exported = new StringVector();

    ContentExportHelper(ContentItem item) {
        this.item = item;
    }

    public void setDelegate(ContentExportHelperDelegate delegate) {
        this.delegate = delegate;
    }

    // Audio goes into a folder at the destination, one file per chapter; anything else becomes the
    // destination file itself.
    public void exportContentAsync(String destinationPath) {
        item.manager.background.execute(() -> {
            // Empty means success; onCompleted is called once either way.
            String error = "";
            try {
                export(new File(destinationPath));
            } catch (IOException e) {
                error = ContentManager.message(e);
            }
            ContentExportHelperDelegate target = delegate;
            if (target != null) {
                target.onCompleted(error);
            }
        });
    }

    void export(File destination) throws IOException {
        File source = item.file();
        long total = source.length();
        List<ContentItem.Chapter> chapters = item.chapters();
        // Non-audio items and audio without chapters are copied whole to the destination path.
        if (item.contentType() != ContentItem.ContentType.CONTENT_FLUXAUDIO || chapters.isEmpty()) {
            copy(source, 0, total, destination, 0, total);
            return;
        }
        if (!destination.isDirectory() && !destination.mkdirs()) {
            throw new IOException("The folder " + destination + " could not be created.");
        }
        long length = 0;
        for (ContentItem.Chapter chapter : chapters) {
            // Each chapter weighs at least one second, so zero-length chapters still get a slice
            // and the divisor is above zero.
            length += Math.max(chapter.playLength(), 1);
        }
        long offset = 0;
        long seconds = 0;
        for (int i = 0; i < chapters.size(); i++) {
            ContentItem.Chapter chapter = chapters.get(i);
            seconds += Math.max(chapter.playLength(), 1);
            // Byte boundaries follow play time; the last chapter ends at the file size so rounding
            // loses no bytes. Example: a 1000-byte file with chapters of 30, 0 and 69 seconds
            // weighs 30, 1 and 69 of 100, giving ends 300, 310 and 1000.
            long end = i == chapters.size() - 1 ? total : total * seconds / length;
            // Chapter.title() returns null for an empty title, which becomes "Track n" counted
            // from one.
            String title = chapter.title() == null ? "Track " + (i + 1) : chapter.title();
            // Names carry a two-digit number, e.g. 03 for the third chapter; passing offset as
            // done keeps progress cumulative over the whole source.
            copy(source, offset, end - offset, new File(destination, String.format("%02d %s.m4a", i + 1, FluxContent.buildFileNameFromStr(title))), offset, total);
            offset = end;
        }
    }

    void copy(File source, long offset, long count, File file, long done, long total) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(file)) {
            in.skip(offset);
            byte[] buffer = new byte[16384];
            for (long left = count; left > 0; ) {
                // Reads at most a buffer or what remains, so exactly count bytes are copied.
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                // End of stream before count bytes arrived means the source is shorter than
                // expected.
                if (n <= 0) {
                    throw new IOException("The content file of \"" + item.title() + "\" is incomplete.");
                }
                out.write(buffer, 0, n);
                left -= n;
                done += n;
                ContentExportHelperDelegate target = delegate;
                if (target != null) {
                    // Percentage of the whole source; Math.max keeps an empty file from dividing
                    // by zero. Example: 4096 of 16384 bytes reports 25.
                    target.onProgress((int) (done * 100 / Math.max(total, 1)));
                }
            }
        }
        // Reached only after the streams closed without error, so a failed copy is not listed.
        synchronized (exported) {
            exported.strings.add(file.getAbsolutePath());
        }
    }

    /**
     * Copy taken under the same lock, so callers can read while the export still adds files.
     */
    public StringVector exportedFiles() {
        synchronized (exported) {
            StringVector copy = new StringVector();
            copy.strings.addAll(exported.strings);
            return copy;
        }
    }
}

/*
 * Walks the .flxi metadata files of a content directory in sorted path order. Each file is handed
 * to a FluxMetaFile until one fills it; next is the cursor kept across calls.
 */
package com.jalrador.DLM;

import java.io.File;
import java.util.Arrays;

public class ProtectedMediaHelper {
    final ContentManager manager;
    final String contentPath;
    final String vfsRootPath;
    final File[] metaFiles;
    int next;

    public ProtectedMediaHelper(ContentManager manager, String contentPath, String vfsRootPath) {
        this.manager = manager;
        this.contentPath = contentPath;
        this.vfsRootPath = vfsRootPath;
        // The suffix match ignores case. A null path or an unreadable directory makes listFiles
        // return null, which becomes an empty array, so later loops run zero times.
        File[] files = contentPath == null ? null : new File(contentPath).listFiles((dir, name) -> name.toLowerCase().endsWith(".flxi"));
        metaFiles = files == null ? new File[0] : files;
        Arrays.sort(metaFiles);
    }

    /**
     * Skips files that fill rejects and returns the accepted file's absolute path, or "" once all
     * files are used. The cursor is never reset, so each file is offered only once.
     */
    public String getNextMetaFile(FluxMetaFile out) {
        while (next < metaFiles.length) {
            File file = metaFiles[next++];
            if (out.fill(file)) {
                return file.getAbsolutePath();
            }
        }
        return "";
    }
}

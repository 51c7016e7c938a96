/*
 * A disk cache for service responses, kept in the dlm-web folder of the app's cache directory and
 * keyed by URL hash; reset deletes the cached files.
 */
package com.jalrador.DLM;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class WebCache {
    final ContentManager manager;
    final File dir;

    WebCache(ContentManager manager) {
        this.manager = manager;
        this.dir = new File(manager.context.getCacheDir(), "dlm-web");
    }

    byte[] fetch(String url) throws IOException {
        // The file name is the URL's hashCode in hex, so two URLs with equal hashes share one
        // file.
        File file = new File(dir, Integer.toHexString(url.hashCode()));
        // Cached files never expire; only reset removes them.
        if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        // A failed request throws before anything is written. mkdirs is needed before the first
        // write and does nothing when the folder already exists.
        byte[] bytes = manager.request("GET", url, null);
        dir.mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    public void reset() {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }
}

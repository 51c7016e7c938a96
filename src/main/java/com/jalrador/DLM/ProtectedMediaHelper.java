package com.jalrador.DLM;

public class ProtectedMediaHelper {
    final ContentManager manager;
    final String contentPath;
    final String vfsRootPath;

    public ProtectedMediaHelper(ContentManager manager, String contentPath, String vfsRootPath) {
        this.manager = manager;
        this.contentPath = contentPath;
        this.vfsRootPath = vfsRootPath;
    }

    public String getNextMetaFile(FluxMetaFile out) { return ""; }
}

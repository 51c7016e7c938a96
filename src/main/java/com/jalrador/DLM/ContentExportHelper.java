package com.jalrador.DLM;

public class ContentExportHelper {
    final ContentItem item;
    volatile ContentExportHelperDelegate delegate;
    final StringVector exported = new StringVector();

    ContentExportHelper(ContentItem item) {
        this.item = item;
    }

    public void setDelegate(ContentExportHelperDelegate delegate) { this.delegate = delegate; }

    public void exportContentAsync(String destinationPath) {}

    public StringVector exportedFiles() { return exported; }
}

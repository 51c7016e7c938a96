/*
 * Callback base with empty defaults for progress and completion.
 */
package com.jalrador.DLM;

public class ContentExportHelperDelegate {
    public ContentExportHelperDelegate() {
    }

    public void onProgress(int percent) {
    }

    public void onCompleted(String errorMessage) {
    }
}

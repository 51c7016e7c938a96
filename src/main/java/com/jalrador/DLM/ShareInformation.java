/*
 * An immutable share payload of default text, a URL and a default subject, set once at
 * construction.
 */
package com.jalrador.DLM;

public class ShareInformation {
    final String defaultText;
    final String url;
    final String defaultSubject;

    ShareInformation(String defaultText, String url, String defaultSubject) {
        this.defaultText = defaultText;
        this.url = url;
        this.defaultSubject = defaultSubject;
    }

    public String defaultText() { return defaultText; }
    public String url() { return url; }
    public String defaultSubject() { return defaultSubject; }
}

/*
 * A process-wide settings singleton. Its mobile-download flag is volatile, so a write on one
 * thread is seen by readers on other threads without locking. The user agent is built from the
 * Android release.
 */
package com.jalrador.DLM;

public class NetworkSettings {
    private static final NetworkSettings defaultSettings = new NetworkSettings();
    volatile boolean allowMobileDownloads;

    NetworkSettings() {
    }

    public static NetworkSettings defaultSettings() { return defaultSettings; }

    public boolean getAllowMobileDownloads() { return allowMobileDownloads; }

    public void setAllowMobileDownloads(boolean allow) { allowMobileDownloads = allow; }

    public String getUserAgent() { return "FluxPlayer/1.0 (Android " + android.os.Build.VERSION.RELEASE + ")"; }
}

package com.jalrador.DLM;

import java.util.HashMap;
import java.util.Map;

public class LicenseManager {
    private static final LicenseManager defaultManager = new LicenseManager();
    final Map<String, License> licenses = new HashMap<>();

    LicenseManager() {
    }

    public static LicenseManager defaultManager() {
        return defaultManager;
    }

    synchronized License find(ContentItem item, String action) {
        License license = item.getLicense() != null ? item.getLicense() : licenses.get(item.contentID());
        return license != null && license.allows(action) ? license : null;
    }

    public synchronized void removeAllLicenses() {
        licenses.clear();
    }

    // A licence response is encrypted for this device with the key that the licence service hands
    // out when it grants the first licence; the service here grants none, so no response can be
    // opened and none becomes a licence.
    public License getLicenseFromResponse(String response, AESDecryptor.DecryptionType type) {
        return null;
    }
}

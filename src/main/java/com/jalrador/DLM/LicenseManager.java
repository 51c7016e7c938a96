package com.jalrador.DLM;

public class LicenseManager {
    private static final LicenseManager defaultManager = new LicenseManager();

    LicenseManager() {
    }

    public static LicenseManager defaultManager() { return defaultManager; }

    public void removeAllLicenses() {}

    public License getLicenseFromResponse(String response, AESDecryptor.DecryptionType type) { return null; }
}

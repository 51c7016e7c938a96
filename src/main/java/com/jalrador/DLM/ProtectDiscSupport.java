package com.jalrador.DLM;

// Stand-in for the protected-disc authentication (USB serial/manufacturer or volume checks against
// the licence key): it takes the checks asked for and authenticates no medium.
public class ProtectDiscSupport extends ProtectDiscSupportImpl {
    final String keyId;

    public ProtectDiscSupport(String keyId) {
        this.keyId = keyId;
    }

    public void initializeUSBInfo(String serial, String manufacturer) {}
    public void setUseFileSystemAuth(boolean useFileSystem) {}
    public void setCheckCapacity(long capacity) {}
    public void setCheckDate(long date) {}
    public void addCheckVolumeLabel(String label) {}
    public boolean checkDisc(String mimeType) { return false; }
}

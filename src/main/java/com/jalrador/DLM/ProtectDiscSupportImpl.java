package com.jalrador.DLM;

// Stand-in for the protected-disc authentication, which needs the physical medium and its secret
// key material: no medium is ever authenticated here.
public class ProtectDiscSupportImpl {
    ProtectDiscSupportImpl() {
    }

    public boolean isDemoMedium() { return false; }
}

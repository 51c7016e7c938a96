// Stand-in for Google Cast's CastDevice: a receiver device and its capability flags.

package com.google.android.gms.cast;

public final class CastDevice {
    private final int capabilities;

    public CastDevice(int capabilities) {
        this.capabilities = capabilities;
    }

    public boolean hasCapability(int capability) {
        return (capabilities & capability) == capability;
    }
}

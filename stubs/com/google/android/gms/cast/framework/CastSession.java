// Stand-in for Google Cast's CastSession: a session with a device; none is ever started here.

package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

public final class CastSession {
    private final CastDevice castDevice;

    CastSession(CastDevice castDevice) {
        this.castDevice = castDevice;
    }

    public boolean isConnected() {
        return castDevice != null;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    public com.google.android.gms.cast.framework.media.RemoteMediaClient getRemoteMediaClient() {
        return new com.google.android.gms.cast.framework.media.RemoteMediaClient();
    }
}

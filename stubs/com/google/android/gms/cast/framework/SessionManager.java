// Stand-in for Google Cast's SessionManager: with no cast device here, there is no current session.

package com.google.android.gms.cast.framework;

public final class SessionManager {
    public CastSession getCurrentCastSession() {
        return null;
    }
}

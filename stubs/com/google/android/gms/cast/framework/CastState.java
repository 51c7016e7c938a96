// Stand-in for Google Cast's CastState: the state the cast context reports here.

package com.google.android.gms.cast.framework;

public final class CastState {
    public static final int NO_DEVICES_AVAILABLE = 1;
}

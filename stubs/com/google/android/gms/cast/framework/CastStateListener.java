// Stand-in for Google Cast's CastStateListener.

package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}

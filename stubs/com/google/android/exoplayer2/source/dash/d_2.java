// Stand-in for ExoPlayer's PlayerEmsgHandler (minified d_2) and its PlayerTrackEmsgHandler (c_2).

package com.google.android.exoplayer2.source.dash;

public final class d_2 {
    public static final class c_2 {
    }
}

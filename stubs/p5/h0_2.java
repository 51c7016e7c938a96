// Stand-in for ExoPlayer's TrackGroupArray (minified p5.h0_2): its track groups (e of them in f).

package p5;

public final class h0_2 {
    public final int e;
    public final g0_2[] f;

    public h0_2(g0_2... trackGroups) {
        e = trackGroups.length;
        f = trackGroups;
    }
}

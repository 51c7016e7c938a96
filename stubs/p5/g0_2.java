// Stand-in for ExoPlayer's TrackGroup (minified p5.g0_2): its formats (e of them in f).

package p5;

public final class g0_2 {
    public final int e;
    public final k4.e0_2[] f;

    public g0_2(k4.e0_2... formats) {
        e = formats.length;
        f = formats;
    }
}

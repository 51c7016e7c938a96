// Stand-in for ExoPlayer's Format (minified k4.e0_2): a track's DRM init data (s).

package k4;

public final class e0_2 {
    public final q4.e_2 s;

    public e0_2(q4.e_2 drmInitData) {
        s = drmInitData;
    }
}

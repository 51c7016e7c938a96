// Stand-in for ExoPlayer's DrmInitData (minified q4.e_2): the init data of a protected track.

package q4;

public final class e_2 {
    public final byte[] a;

    public e_2(byte[] data) {
        a = data;
    }
}

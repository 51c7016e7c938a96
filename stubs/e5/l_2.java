// Stand-in for ExoPlayer's MediaCodecInfo (minified e5.l_2); the player stand-in has no decoders,
// so no format is supported.

package e5;

public final class l_2 {
    public boolean e(k4.e0_2 format) throws p_2.c_2 {
        return false;
    }
}

// Stand-in for ExoPlayer's DecoderReuseEvaluation (minified o4.g_2).

package o4;

public final class g_2 {
}

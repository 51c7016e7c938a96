// Stand-in for ExoPlayer's DecoderCounters (minified o4.d_2).

package o4;

public final class d_2 {
}

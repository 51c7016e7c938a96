// Stand-in for ExoPlayer's PlaybackParameters (minified k4.r0_2); the player stand-in plays at one speed.

package k4;

public final class r0_2 {
}

// Stand-in for ExoPlayer's AudioBecomingNoisyManager (minified k4.b_2); the player stand-in plays no sound.

package k4;

public final class b_2 {
    public void a(boolean enabled) {
    }
}

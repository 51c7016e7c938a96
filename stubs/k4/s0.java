// Stand-in for ExoPlayer's PlaybackPreparer (minified k4.s0): prepares the player again from the controls.

package k4;

public interface s0 {
    void d();
}

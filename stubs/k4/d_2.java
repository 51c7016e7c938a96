// Stand-in for ExoPlayer's AudioFocusManager (minified k4.d_2); the player stand-in plays no sound,
// so focus is never asked for and playing is always allowed.

package k4;

public final class d_2 {
    public Object c;

    public int d(boolean playWhenReady, int playbackState) {
        return playWhenReady ? 1 : -1;
    }

    public void a() {
    }
}

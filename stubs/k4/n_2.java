// Stand-in for ExoPlayer's ExoPlaybackException (minified k4.n_2).

package k4;

public final class n_2 extends Exception {
    public n_2(String message, Throwable cause) {
        super(message, cause);
    }
}

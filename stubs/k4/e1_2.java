// Stand-in for ExoPlayer's WakeLockManager (minified k4.e1_2); the player stand-in holds no wake lock.

package k4;

public final class e1_2 {
    public boolean d;

    public void a() {
    }
}

// Stand-in for ExoPlayer's WifiLockManager (minified k4.f1_2); the player stand-in holds no Wi-Fi lock.

package k4;

public final class f1_2 {
    public boolean d;

    public void a() {
    }
}

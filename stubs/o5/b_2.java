// Stand-in for ExoPlayer's RequirementsWatcher (minified o5.b_2) and its Listener (c_2); the
// download manager stand-in checks the requirements when it starts downloads instead.

package o5;

public final class b_2 {
    public interface c_2 {
    }
}

// Stand-in for ExoPlayer's Timeline (minified k4.d1_2): a number of windows, one per media item.

package k4;

public class d1_2 {
    public static final class b_2 {
    }

    public final int windowCount;

    public d1_2(int windowCount) {
        this.windowCount = windowCount;
    }

    public boolean q() {
        return windowCount == 0;
    }
}

// Stand-in for ExoPlayer's Assertions and Log helpers (minified k6.a_2).

package k6;

import android.util.Log;

public final class a_2 {
    public static void b(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void e(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * Passes straight to android.util.Log, with no log-level filter like ExoPlayer's Log has.
     */
    public static void i(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void j(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}

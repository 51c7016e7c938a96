// Stand-in for ExoPlayer's MediaCodecUtil (minified e5.p_2): its codec profile pattern (a),
// DecoderQueryException (c_2) and ScoreProvider (g_2).

package e5;

import java.util.regex.Pattern;

public final class p_2 {
    public static final Pattern a = Pattern.compile("^\\D?(\\d+)$");

    public static final class c_2 extends Exception {
        public c_2(Throwable cause) {
            super(cause);
        }
    }

    public interface g_2<T> {
        int c(T t);
    }
}

// Stand-in for ExoPlayer's VideoRendererEventListener (minified l6.r_2) and its EventDispatcher (a_2).

package l6;

import android.view.Surface;

public interface r_2 {
    void h(String decoderName);

    void K(o4.d_2 counters);

    void e(o4.d_2 counters);

    void z(k4.e0_2 format, o4.g_2 decoderReuseEvaluation);

    void E(Surface surface);

    final class a_2 {
        public final r_2 b;

        public a_2(r_2 listener) {
            b = listener;
        }
    }
}

// Stand-in for ExoPlayer's DrmSessionEventListener (minified q4.i_2) and its EventDispatcher (a_2).

package q4;

/**
 * The dispatcher holds no listeners, unlike ExoPlayer's, so no listener hears an event.
 */
public interface i_2 {
    void R(int windowIndex, p5.q_2.a_2 mediaPeriodId, Exception error);

    void w(int windowIndex, p5.q_2.a_2 mediaPeriodId);

    final class a_2 {
        public final int a;
        public final p5.q_2.a_2 b;

        public a_2() {
            this(0, null);
        }

        public a_2(int windowIndex, p5.q_2.a_2 mediaPeriodId) {
            a = windowIndex;
            b = mediaPeriodId;
        }
    }
}

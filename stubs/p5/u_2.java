// Stand-in for ExoPlayer's MediaSourceEventListener (minified p5.u_2) and its EventDispatcher (a_2).

package p5;

public interface u_2 {
    void t(int windowIndex, q_2.a_2 mediaPeriodId, n_2 mediaLoadData);

    final class a_2 {
        public final int a;
        public final q_2.a_2 b;

        public a_2(int windowIndex, q_2.a_2 mediaPeriodId) {
            a = windowIndex;
            b = mediaPeriodId;
        }
    }
}

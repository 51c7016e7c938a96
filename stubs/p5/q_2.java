// Stand-in for ExoPlayer's MediaSource (minified p5.q_2) and its MediaPeriodId (a_2).

package p5;

public interface q_2 {
    final class a_2 {
        public final Object a;

        public a_2(Object periodUid) {
            a = periodUid;
        }
    }
}

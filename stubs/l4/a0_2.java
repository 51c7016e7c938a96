// Stand-in for ExoPlayer's AnalyticsCollector (minified l4.a0_2) and its MediaPeriodQueueTracker
// (a_2): event times and analytics listeners (j); the player stand-in reports only its release.

package l4;

import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import com.google.common.collect.ImmutableList;

import k4.d1_2;
import k4.t0_2;

public final class a0_2 {
    public static final class a_2 {
        public final d1_2.b_2 a = new d1_2.b_2();
        public ImmutableList<p5.q_2.a_2> b = ImmutableList.of();
        public p5.q_2.a_2 d;
        public p5.q_2.a_2 e;
        public p5.q_2.a_2 f;

        public static p5.q_2.a_2 b(t0_2 player, ImmutableList<p5.q_2.a_2> queue, p5.q_2.a_2 playingPeriod,
                d1_2.b_2 period) {
            return playingPeriod;
        }

        public void d(d1_2 timeline) {
        }
    }

    public final a_2 h = new a_2();
    public final SparseArray<b0_2.a_2> i = new SparseArray<>();
    public final k6.j_2<b0_2> j;
    public t0_2 k;

    public a0_2(Looper looper) {
        j = new k6.j_2<>(looper);
    }

    public b0_2.a_2 Y() {
        return new b0_2.a_2(SystemClock.elapsedRealtime());
    }
}

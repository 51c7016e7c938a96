// Stand-in for ExoPlayer's ProgressiveMediaPeriod (minified p5.y): its seek map (C), duration (D),
// liveness (E), data type (F), length (J), listener (k) and prepared flag (z).

package p5;

public final class y {
    public interface b_2 {
        void v(long durationUs, boolean isSeekable, boolean isLive);
    }

    public Object v;
    public s4.s_2 C;
    public long D;
    public boolean E;
    public int F;
    public long J = -1;
    public final b_2 k;
    public boolean z;

    public y(b_2 listener) {
        k = listener;
    }

    public void z() {
        z = true;
    }
}

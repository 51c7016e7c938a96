// Stand-in for ExoPlayer's SeekMap (minified s4.s_2): duration (h) and seekability (f), and the
// unseekable map (b_2).

package s4;

public interface s_2 {
    long h();

    boolean f();

    final class b_2 implements s_2 {
        private final long durationUs;

        public b_2(long durationUs, long startPosition) {
            this.durationUs = durationUs;
        }

        @Override
        public long h() {
            return durationUs;
        }

        @Override
        public boolean f() {
            return false;
        }
    }
}

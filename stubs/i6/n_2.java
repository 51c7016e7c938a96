// Stand-in for ExoPlayer's DefaultBandwidthMeter (minified i6.n_2) and its connectivity receiver
// (a_2); the player stand-in measures no bandwidth.

package i6;

public final class n_2 {
    public static final class a_2 {
        public static a_2 c;

        public void b(n_2 bandwidthMeter) {
        }
    }

    public void b(l4.a0_2 eventListener) {
    }
}

// Stand-in for ExoPlayer's Player interface (minified k4.t0_2) with its EventListener (a_2),
// Events (b_2) and VideoComponent (d_2).

package k4;

import java.util.List;

public interface t0_2 {
    /**
     * Only the current timeline is declared here; ExoPlayer's Player also declares playback, seek
     * and track methods.
     */
    d1_2 C();

    interface a_2 {
        default void T(boolean isLoading) {}

        default void p(boolean isLoading) {}

        default void f(n_2 error) {}

        default void i(p5.h0_2 trackGroups, f6.h trackSelections) {}

        default void C(boolean playWhenReady, int playbackState) {}

        default void B(int playbackState) {}

        default void I(boolean shuffleModeEnabled) {}

        default void Q(h0_2 mediaItem, int reason) {}

        default void j(List<?> metadata) {}

        default void V(d1_2 timeline, int reason) {
            android.support.v4.media.a_2.a(this, timeline, reason);
        }

        default void m(int repeatMode) {}

        default void O(r0_2 playbackParameters) {}

        default void k(t0_2 player, b_2 events) {}

        default void W(boolean enabled) {}

        default void c(int reason) {}

        default void g(int reason) {}

        default void M(boolean isPlaying) {}

        default void q() {}

        default void d(boolean playWhenReady, int reason) {}

        default void u(d1_2 timeline, Object manifest, int reason) {}
    }

    class b_2 extends k6.n_2 {
    }

    interface d_2 {
    }
}

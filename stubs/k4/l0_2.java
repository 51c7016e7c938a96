// Stand-in for ExoPlayer's MediaPeriodQueue (minified k4.l0_2): it reports to the analytics collector.

package k4;

public final class l0_2 {
    public final l4.a0_2 c;

    public l0_2(l4.a0_2 analyticsCollector) {
        c = analyticsCollector;
    }
}

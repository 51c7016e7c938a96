// Stand-in for ExoPlayer's PlaybackInfo (minified k4.q0_2): timeline, playing and loading period,
// playback state (1 idle, 2 buffering, 3 ready, 4 ended), play-when-ready, error and positions.

package k4;

public final class q0_2 {
    public final d1_2 a;
    public final p5.q_2.a_2 b;
    p5.q_2.a_2 loadingMediaPeriodId;
    /**
     * Unlike ExoPlayer's PlaybackInfo, these fields are not final, and z_2 sets them on fresh
     * copies.
     */
    int playbackState = 1;
    boolean playWhenReady;
    n_2 playbackError;
    public long p;
    public long q;
    public long r;

    q0_2(d1_2 timeline, p5.q_2.a_2 periodId) {
        a = timeline;
        b = periodId;
        loadingMediaPeriodId = periodId;
    }

    q0_2 copy(d1_2 timeline) {
        q0_2 info = new q0_2(timeline, b);
        info.loadingMediaPeriodId = loadingMediaPeriodId;
        info.playbackState = playbackState;
        info.playWhenReady = playWhenReady;
        info.playbackError = playbackError;
        info.p = p;
        info.q = q;
        info.r = r;
        return info;
    }

    public q0_2 g(int playbackState) {
        q0_2 info = copy(a);
        info.playbackState = playbackState;
        return info;
    }

    public q0_2 a(p5.q_2.a_2 loadingMediaPeriodId) {
        q0_2 info = copy(a);
        info.loadingMediaPeriodId = loadingMediaPeriodId;
        return info;
    }
}

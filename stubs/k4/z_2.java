// Stand-in for ExoPlayer's ExoPlayerImpl (minified k4.z_2): the playlist, current window, position,
// play-when-ready and playback state of the player stand-in, told to its listeners (h).

package k4;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public final class z_2 {
    public static final class a_2 {
        public d1_2 b;

        a_2(d1_2 timeline) {
            b = timeline;
        }
    }

    public final k6.b0_2 e;
    public final b0_2 g;
    public final k6.j_2<t0_2.a_2> h;
    public final List<a_2> j = new ArrayList<>();
    public final l4.a0_2 m;
    public final i6.n_2 o = new i6.n_2();
    public q0_2 x = new q0_2(new v0(new d1_2[0]), null);
    public int s;
    public boolean t;
    public int u;
    public int v;
    public int y;
    public long z;
    private final List<h0_2> mediaItems = new ArrayList<>();
    int windowIndex;
    long durationMs = g_2.b;
    private long positionMs;
    private long positionRealtimeMs;

    z_2(Looper looper, p5.g_2 mediaSourceFactory, l4.a0_2 analyticsCollector) {
        e = new k6.b0_2(new Handler(looper));
        h = new k6.j_2<>(looper);
        m = analyticsCollector;
        g = new b0_2(this, mediaSourceFactory);
    }

    public void R(List<h0_2> items, boolean resetPosition) {
        mediaItems.clear();
        mediaItems.addAll(items);
        j.clear();
        d1_2[] timelines = new d1_2[items.size()];
        for (int i = 0; i < timelines.length; i++) {
            timelines[i] = new d1_2(1);
            j.add(new a_2(timelines[i]));
        }
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
            positionRealtimeMs = SystemClock.elapsedRealtime();
        } else {
            foldPosition();
        }
        T(x.copy(new v0(timelines)), false, 0, 0, 0, false);
        if (x.playbackState != 1) {
            T(x.g(1), false, 0, 0, 0, false);
            c();
        }
    }

    public void k(t0_2.a_2 listener) {
        h.e(listener);
    }

    void c() {
        if (x.playbackState != 1) {
            return;
        }
        q0_2 info = x.g(mediaItems.isEmpty() ? 4 : 2);
        info.playbackError = null;
        T(info, false, 0, 0, 0, false);
        if (!mediaItems.isEmpty()) {
            durationMs = g_2.b;
            g.a(mediaItems.get(windowIndex));
        }
    }

    void loaded(h0_2 mediaItem, long durationMs, n_2 error) {
        if (x.playbackState != 2 || mediaItems.indexOf(mediaItem) != windowIndex) {
            return;
        }
        this.durationMs = durationMs;
        foldPosition();
        q0_2 info = x.g(error == null ? 3 : 1);
        info.playbackError = error;
        T(info, false, 0, 0, 0, false);
    }

    void a(boolean playWhenReady, int reason) {
        foldPosition();
        q0_2 info = x.copy(x.a);
        info.playWhenReady = playWhenReady;
        T(info, false, 0, 0, reason, false);
    }

    void b(int windowIndex, long positionMs) {
        // No bounds check: ExoPlayer throws IllegalSeekPositionException for a window outside a
        // non-empty timeline, while here an index past the playlist is stored and no load starts.
        boolean reload = windowIndex != this.windowIndex && windowIndex < mediaItems.size();
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        positionRealtimeMs = SystemClock.elapsedRealtime();
        T(x.copy(x.a), true, 1, 0, 0, true);
        if (reload && x.playbackState != 1) {
            T(x.g(1), false, 0, 0, 0, false);
            c();
        }
    }

    /**
     * The position is extrapolated from elapsed real time while play-when-ready and ready, not
     * reported by a playback thread as in ExoPlayer.
     */
    long d() {
        long position = positionMs;
        if (isPlaying(x)) {
            position += SystemClock.elapsedRealtime() - positionRealtimeMs;
        }
        // Reaching the duration only caps the position; the state stays ready and never moves to
        // ended (4) as it does in ExoPlayer.
        return durationMs == g_2.b ? position : Math.min(position, durationMs);
    }

    private void foldPosition() {
        positionMs = d();
        positionRealtimeMs = SystemClock.elapsedRealtime();
    }

    private static boolean isPlaying(q0_2 info) {
        return info.playWhenReady && info.playbackState == 3;
    }

    public void T(q0_2 info, boolean positionDiscontinuity, int discontinuityReason, int timelineChangeReason,
            int playWhenReadyChangeReason, boolean seekProcessed) {
        q0_2 old = x;
        x = info;
        if (old.a != info.a) {
            h.b(0, listener -> listener.V(info.a, timelineChangeReason));
        }
        if (positionDiscontinuity) {
            h.b(12, listener -> listener.g(discontinuityReason));
        }
        if (old.playWhenReady != info.playWhenReady) {
            h.b(6, listener -> listener.d(info.playWhenReady, playWhenReadyChangeReason));
        }
        if (old.playbackState != info.playbackState) {
            h.b(5, listener -> listener.B(info.playbackState));
        }
        if (old.playWhenReady != info.playWhenReady || old.playbackState != info.playbackState) {
            h.b(-1, listener -> listener.C(info.playWhenReady, info.playbackState));
        }
        if (isPlaying(old) != isPlaying(info)) {
            h.b(8, listener -> listener.M(isPlaying(info)));
        }
        if (info.playbackError != null && info.playbackError != old.playbackError) {
            h.b(11, listener -> listener.f(info.playbackError));
        }
        if (seekProcessed) {
            h.b(-1, listener -> listener.q());
        }
        h.a();
    }
}

// Stand-in for ExoPlayer's SimpleExoPlayer (minified k4.b1_2) and its Builder (b_2): a player with
// no renderer. It keeps the playlist, play-when-ready, playback state, position and duration (in
// its z_2), loads each item on its playback thread and tells its listeners of changes and errors.

package k4;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.util.Collections;
import java.util.List;

public class b1_2 implements t0_2, t0_2.d_2 {
    public static final class b_2 {
        public final Context context;
        public p5.g_2 e;
        public boolean q;

        /**
         * The extractors factory is ignored here; ExoPlayer's Builder makes its default media
         * source factory from it, while this stub leaves that factory (e) to be set.
         */
        public b_2(Context context, s4.k_2 extractorsFactory) {
            this.context = context;
        }
    }

    public final z_2 c;
    public final l4.a0_2 j;
    public final k4.b_2 k = new k4.b_2();
    public final k4.d_2 l = new k4.d_2();
    public final c1_2 m;
    public final e1_2 n = new e1_2();
    public final f1_2 o = new f1_2();
    public AudioTrack q;
    public Surface r;
    public boolean s;
    public boolean H;
    public List<Object> C = Collections.emptyList();

    public b1_2(b_2 builder) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        m = new c1_2(builder.context);
        j = new l4.a0_2(looper);
        c = new z_2(looper, builder.e, j);
        j.k = this;
        l.c = this;
    }

    public void u(t0_2.a_2 listener) {
        c.h.d(listener);
    }

    public void a0() {
        if (Looper.myLooper() != c.e.e.getLooper()) {
            Log.w("SimpleExoPlayer", "Player is accessed on the wrong thread", new IllegalStateException());
        }
    }

    public int a() {
        return c.x.playbackState;
    }

    public void Z(boolean playWhenReady, int playerCommand, int reason) {
        c.a(playWhenReady && playerCommand != -1, reason);
    }

    public static int P(boolean playWhenReady, int playerCommand) {
        return playWhenReady && playerCommand != 1 ? 2 : 1;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        a0();
        int playerCommand = l.d(playWhenReady, a());
        Z(playWhenReady, playerCommand, P(playWhenReady, playerCommand));
    }

    public boolean getPlayWhenReady() {
        return c.x.playWhenReady;
    }

    public void o(int windowIndex, long positionMs) {
        c.b(windowIndex, positionMs);
    }

    public int G() {
        return c.windowIndex;
    }

    public void b() {
        c.c();
    }

    public long getCurrentPosition() {
        return c.d();
    }

    public long getDuration() {
        return c.durationMs;
    }

    public void R() {
    }

    /**
     * The surface is only stored and nothing is drawn on it, where SimpleExoPlayer hands it on to
     * its video renderers.
     */
    public void U(Surface surface) {
        r = surface;
        s = false;
    }

    @Override
    public d1_2 C() {
        return c.x.a;
    }
}

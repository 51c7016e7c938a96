// Stand-in for the minified default body of ExoPlayer's EventListener.onTimelineChanged(timeline,
// reason): it calls the three-argument form; timelines here carry no manifest.

package android.support.v4.media;

import k4.d1_2;
import k4.t0_2;

public final class a_2 {
    public static void a(t0_2.a_2 listener, d1_2 timeline, int reason) {
        listener.u(timeline, null, reason);
    }
}

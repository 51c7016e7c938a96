/*
 * Adapts one owner object to four callback interfaces. Each method casts owner to the type its
 * role needs, so an instance works only for the role it was built for. For example, c reports 1 or
 * 0 depending on whether a format passes the selection parameters, and -1 when that check throws.
 */
package app.streaming;

import e5.l_2;
import e5.p_2;

import k4.e0_2;
import k4.h0_2;
import k4.s0;
import k4.t0_2;

import k6.j_2;
import k6.n_2;

import q4.k_2;

public final class PlaybackCallbacks implements s0, j_2.b_2, p_2.g_2, k_2 {
    public final Object owner;

    public PlaybackCallbacks(Object owner) {
        this.owner = owner;
    }

    @Override
    public void a(Object listener, n_2 events) {
        t0_2 player = (t0_2) owner;
        t0_2.a_2 playerListener = (t0_2.a_2) listener;
        playerListener.k(player, (t0_2.b_2) events);
    }

    @Override
    public int c(Object encodedParameters) {
        e0_2 format = (e0_2) owner;
        l_2 selectionParameters = (l_2) encodedParameters;

        try {
            return selectionParameters.e(format) ? 1 : 0;
        } catch (p_2.c_2 error) {
            return -1;
        }
    }

    /**
     * Used as the playback preparer in StreamingPlayer; it calls the same b() that startPlayback
     * ends with.
     */
    public void d() {
        StreamingPlayer streamingPlayer = (StreamingPlayer) owner;
        streamingPlayer.player.b();
    }

    @Override
    public q4.j_2 b(h0_2 mediaItem) {
        return (q4.j_2) owner;
    }
}

// Stand-in for ExoPlayer's event telling listeners that releasing the player timed out (minified k4.y).

package k4;

import java.util.concurrent.TimeoutException;

public final class y implements k6.j_2.a_2<t0_2.a_2> {
    public static final y a = new y();

    @Override
    public void b(t0_2.a_2 listener) {
        listener.f(new n_2("Player release timed out", new TimeoutException()));
    }
}

// Stand-in for ExoPlayer's HandlerWrapper: a Handler the player posts its messages to.

package k6;

import android.os.Handler;

public final class b0_2 {
    public final Handler e;

    public b0_2(Handler handler) {
        e = handler;
    }

    public boolean k(int what) {
        return e.sendEmptyMessage(what);
    }
}

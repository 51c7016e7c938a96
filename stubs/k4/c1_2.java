// Stand-in for ExoPlayer's StreamVolumeManager (minified k4.c1_2); the player stand-in follows no
// stream volume, so it registers no receiver (e).

package k4;

import android.content.BroadcastReceiver;
import android.content.Context;

public final class c1_2 {
    public abstract static class c_2 extends BroadcastReceiver {
    }

    public final Context a;
    public c_2 e;

    public c1_2(Context context) {
        a = context.getApplicationContext();
    }
}

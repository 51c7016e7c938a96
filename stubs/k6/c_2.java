// Stand-in for ExoPlayer's Clock: the player's source of elapsed real time.

package k6;

import android.os.SystemClock;

public interface c_2 {
    c_2 a = SystemClock::elapsedRealtime;

    long elapsedRealtime();
}

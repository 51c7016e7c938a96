// Stand-in for ExoPlayer's ExoDatabaseProvider (minified n4.c_2); the download index stand-in keeps
// its downloads in memory, so no database is opened.

package n4;

import android.content.Context;

public final class c_2 implements b_2 {
    public c_2(Context context) {
    }
}

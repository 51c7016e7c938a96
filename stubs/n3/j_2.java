// Stand-in for Glide's Util (minified n3.j_2): a() asserts the main thread, through the real one.

package n3;

import com.bumptech.glide.util.Util;

public final class j_2 {
    public static void a() {
        Util.assertMainThread();
    }
}

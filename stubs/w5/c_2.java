// Stand-in for ExoPlayer's CeaDecoder (minified w5.c_2): its free output buffers (b, of c_3).

package w5;

import java.util.ArrayDeque;

public abstract class c_2 {
    public static class c_3 extends v5.j_2 {
    }

    public final ArrayDeque<c_3> b = new ArrayDeque<>();
}

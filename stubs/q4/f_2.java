// Stand-in for ExoPlayer's DrmSession (minified q4.f_2) and its DrmSessionException (a_2).

package q4;

import java.io.IOException;

public interface f_2 {
    final class a_2 extends IOException {
        public a_2(Throwable cause) {
            super(cause);
        }
    }
}

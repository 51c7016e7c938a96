// Stand-in for ExoPlayer's DownloadCursor (minified n5.d_2).

package n5;

import java.io.Closeable;

public interface d_2 extends Closeable {
    boolean moveToNext();

    c_2 c();
}

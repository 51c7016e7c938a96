// Stand-in for ExoPlayer's Cache (minified j6.a_2): the file holding a cache key's content.

package j6;

import java.io.File;

public interface a_2 {
    File a(String key);
}

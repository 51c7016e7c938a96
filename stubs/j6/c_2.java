// Stand-in for ExoPlayer's CacheDataSource (minified j6.c_2) and its Factory (c_3): reads a key
// from the cache (a) when held there, else from upstream (f); c and e are the write sink and the
// read-only flag.

package j6;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class c_2 {
    public static final class c_3 {
        public a_2 a;
        public Object c;
        public boolean e;
        public i6.v_2.c_2 f;

        public InputStream b(Uri uri, String key) throws IOException {
            File file = a == null ? null : a.a(key);
            if (file != null && file.exists()) {
                return new FileInputStream(file);
            }
            return f.a().a(uri, null).getInputStream();
        }
    }
}

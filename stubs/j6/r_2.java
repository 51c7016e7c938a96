// Stand-in for ExoPlayer's SimpleCache (minified j6.r_2): one file per cache key in its folder; the
// folders in use are in j.

package j6;

import android.net.Uri;

import java.io.File;
import java.util.HashSet;

public final class r_2 implements a_2 {
    public static final HashSet<File> j = new HashSet<>();
    private final File folder;

    public r_2(File folder, p_2 evictor, n4.b_2 databaseProvider) {
        this.folder = folder;
        j.add(folder);
    }

    @Override
    public File a(String key) {
        folder.mkdirs();
        return new File(folder, Uri.encode(key));
    }
}

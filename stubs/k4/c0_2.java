// Stand-in for ExoPlayer's ExoPlayerLibraryInfo (minified k4.c0_2): no modules register here.

package k4;

import java.util.HashSet;

public final class c0_2 {
    public static final HashSet<String> a = new HashSet<>();
    public static String b = "";
}

// Stand-in for ExoPlayer's Util constants (minified k6.d0_2): SDK level and device description.

package k6;

import android.os.Build;

public final class d0_2 {
    public static final int a = Build.VERSION.SDK_INT;
    public static final String e = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + a;
}

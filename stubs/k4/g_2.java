// Stand-in for ExoPlayer's C constants (minified k4.g_2): the Widevine scheme and an unset time.

package k4;

import java.util.UUID;

public final class g_2 {
    public static final long b = Long.MIN_VALUE + 1;
    public static final UUID d = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
}

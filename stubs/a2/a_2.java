// Stand-in for a minified helper class that ExoPlayer code shares: the provider of the platform
// media DRM (g), which the DRM session manager stand-in does not use, and a null check (r).

package a2;

import java.util.Objects;

public final class a_2 {
    public static final a_2 g = new a_2();

    public static void r(Object object) {
        Objects.requireNonNull(object);
    }
}

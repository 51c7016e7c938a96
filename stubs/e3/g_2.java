// Stand-in for Glide's GifOptions (minified e3.g_2): the real option that turns animation off (b).

package e3;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.resource.gif.GifOptions;

public final class g_2 {
    public static final Option<Boolean> b = GifOptions.DISABLE_ANIMATION;
}

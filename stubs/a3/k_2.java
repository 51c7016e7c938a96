// Stand-in for Glide's DownsampleStrategy (minified a3.k_2): fit centre (a), centre inside (b) and
// centre outside (c), each the real Glide strategy.

package a3;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public final class k_2 {
    public static final k_2 a = new k_2(DownsampleStrategy.FIT_CENTER);
    public static final k_2 b = new k_2(DownsampleStrategy.CENTER_INSIDE);
    public static final k_2 c = new k_2(DownsampleStrategy.CENTER_OUTSIDE);

    public final DownsampleStrategy strategy;

    private k_2(DownsampleStrategy strategy) {
        this.strategy = strategy;
    }
}

// Stand-in for Glide's FitCenter (minified a3.p_2): the real transformation.

package a3;

import com.bumptech.glide.load.resource.bitmap.FitCenter;

public final class p_2 extends FitCenter {
}

// Stand-in for Glide's CenterInside (minified a3.i_2): the real transformation.

package a3;

import com.bumptech.glide.load.resource.bitmap.CenterInside;

public final class i_2 extends CenterInside {
}

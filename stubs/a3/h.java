// Stand-in for Glide's CenterCrop (minified a3.h): the real transformation.

package a3;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public final class h extends CenterCrop {
}

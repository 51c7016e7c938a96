// Stand-in for Glide's GlideContext (minified com.bumptech.glide.d_2): its image view target factory (c).

package com.bumptech.glide;

import com.bumptech.glide.request.target.ImageViewTargetFactory;

public final class d_2 {
    public final ImageViewTargetFactory c = new ImageViewTargetFactory();
}

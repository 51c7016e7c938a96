// Stand-in for Glide's ImageViewTarget (minified k3.e_2): the real one.

package k3;

import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

public abstract class e_2<Z> extends ImageViewTarget<Z> {
    protected e_2(ImageView view) {
        super(view);
    }
}

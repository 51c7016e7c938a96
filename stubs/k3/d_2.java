// Stand-in for Glide's DrawableImageViewTarget (minified k3.d_2): shows a loaded drawable in the view.

package k3;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class d_2 extends e_2<Drawable> {
    public d_2(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Drawable resource) {
        view.setImageDrawable(resource);
    }
}

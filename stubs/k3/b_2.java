// Stand-in for Glide's BitmapImageViewTarget (minified k3.b_2): shows a loaded bitmap in the view.

package k3;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class b_2 extends e_2<Bitmap> {
    public b_2(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap resource) {
        view.setImageBitmap(resource);
    }
}

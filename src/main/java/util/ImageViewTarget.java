/*
 * An ImageLoader callback that puts the bitmap into its view. ImageLoader posts it on the main
 * thread and only with a non-null bitmap, so no check is needed here.
 */
package util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows a loaded image in one ImageView.
 */
public class ImageViewTarget implements ImageLoader.Callback {
    public final ImageLoader loader;
    public final ImageView view;

    public ImageViewTarget(ImageLoader loader, ImageView view) {
        this.loader = loader;
        this.view = view;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }
}

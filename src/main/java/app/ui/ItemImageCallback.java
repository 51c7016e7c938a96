/*
 * Puts a bitmap loaded for an ItemViewHolder into its poster view. In grid mode it also switches
 * the view to FIT_CENTER, where placeholders stay CENTER.
 */
package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import util.ImageLoader;

public class ItemImageCallback implements ImageLoader.Callback {
    public final ContentListAdapter.ItemViewHolder holder;

    public ItemImageCallback(ContentListAdapter.ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        holder.posterView.setImageBitmap(bitmap);
        if (holder.owner.gridMode) {
            holder.posterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }
}

/*
 * A Glide target that makes the loaded bitmap the screen background through the fragment's
 * BackgroundManager. The width and height given to the constructor are the size Glide is asked to
 * load.
 */
package app.tvui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.leanback.app.BackgroundManager;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalrador.tv.ItemDetailsFragment;

import java.util.Objects;

public class BannerBitmapTarget extends SimpleTarget<Bitmap> {

   public final ItemDetailsFragment fragment;

   public BannerBitmapTarget(ItemDetailsFragment fragment, int width, int height) {
      super(width, height);
      this.fragment = fragment;
   }

   @Override
   public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
      BackgroundManager backgroundManager = this.fragment.backgroundManager;

      // A null backgroundManager throws here instead of inside setBitmap.
      Objects.requireNonNull(backgroundManager);
      backgroundManager.setBitmap(bitmap);

   }
}

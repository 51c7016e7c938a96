package app.tvui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.leanback.app.BackgroundManager;

import com.jalrador.tv.ItemDetailsFragment;

import java.util.Objects;

public class BannerBitmapTarget extends k3.f_2 {

   public final ItemDetailsFragment fragment;

   public BannerBitmapTarget(ItemDetailsFragment fragment, int width, int height) {
      super(width, height);
      this.fragment = fragment;
   }

   @Override
   public void c(Object resource, l3.b_2 transition) {
      Bitmap bitmap = (Bitmap)resource;
      BackgroundManager backgroundManager = this.fragment.backgroundManager;

      Objects.requireNonNull(backgroundManager);
      // A null bitmap clears the background. A bitmap with zero width or height is ignored, and
      // the current background stays.
      backgroundManager.setBitmap(bitmap);

   }
}

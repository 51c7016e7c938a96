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
      if (bitmap == null) {
         backgroundManager.e(null);
      } else if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
         return;
      } else {
         Matrix matrix = null;
         if (bitmap.getWidth() == backgroundManager.h && bitmap.getHeight() == backgroundManager.g) {
            matrix = null;
         } else {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int targetHeight = backgroundManager.g;
            int targetWidth = backgroundManager.h;
            float f;
            // The aspect ratios are compared by cross-multiplying. A wider bitmap is scaled to the
            // target height and centred by cutting its sides. For example, 1000x500 into
            // 1920x1080: 1,080,000 > 960,000, so f = 2.16; 1920 / 2.16 leaves 888 source pixels,
            // so the shift is (1000 - 888) / 2 = 56.
            if (bitmapWidth * targetHeight > targetWidth * bitmapHeight) {
               f = ((float)targetHeight / bitmapHeight);
            } else {
               // A bitmap that is narrower or the same ratio is scaled to the target width. It
               // gets no shift, and any extra height runs past the bottom.
               f = ((float)targetWidth / bitmapWidth);
            }
            int max = Math.max(0, (bitmapWidth - Math.min((int)((float)targetWidth / f), bitmapWidth)) / 2);
            matrix = new Matrix();
            matrix.setScale(f, f);
            matrix.preTranslate(-max, 0.0F);
         }
         backgroundManager.a.getResources();
         backgroundManager.e(new BackgroundManager.d_2(bitmap, matrix));
      }

   }
}

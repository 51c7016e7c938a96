/*
 * A Glide target that sets the loaded bitmap as a DetailsOverviewRow's image and then starts the
 * details fragment's entrance transition, so the transition starts only after the poster is set.
 */
package app.tvui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.leanback.widget.DetailsOverviewRow;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalrador.tv.ItemDetailsFragment;

import java.util.Objects;

public class PosterBitmapTarget extends SimpleTarget<Bitmap> {

   public final ItemDetailsFragment fragment;
   public final DetailsOverviewRow poster;

   /**
    * No size is passed, so SimpleTarget's no-argument constructor is used, and the load size is
    * whatever Glide uses for that constructor.
    */
   public PosterBitmapTarget(ItemDetailsFragment fragment, DetailsOverviewRow poster) {
      this.fragment = fragment;
      this.poster = poster;
   }

   @Override
   public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
      Context activity = this.fragment.getActivity();


      Objects.requireNonNull(poster);
      // The loaded bitmap becomes the poster drawable. The row then tells its presenter, so the
      // change is shown.
      poster.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));

      this.fragment.startEntranceTransition();
   }

}

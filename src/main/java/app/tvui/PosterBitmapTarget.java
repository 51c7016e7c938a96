package app.tvui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jalrador.tv.ItemDetailsFragment;

import java.util.Objects;

public class PosterBitmapTarget extends k3.f_2 {

   public final ItemDetailsFragment fragment;
   public final androidx.leanback.widget.o_2 poster;

   public PosterBitmapTarget(ItemDetailsFragment fragment, androidx.leanback.widget.o_2 poster) {
      this.fragment = fragment;
      this.poster = poster;
   }

   @Override
   public void c(Object resource, l3.b_2 transition) {
      Bitmap bitmap = (Bitmap)resource;
      androidx.leanback.widget.o_2 p = this.poster;
      // The fragment must still be attached: getActivity() is used without a null check.
      Context activity = this.fragment.getActivity();


      Objects.requireNonNull(p);
      // The loaded bitmap becomes the poster drawable. The fragment is then handed details.v so
      // the change is shown.
      p.c = new BitmapDrawable(activity.getResources(), bitmap);
      p.b();

      this.fragment.startEntranceTransition();
   }

}

package app.tvui;

import androidx.leanback.widget.OnActionClickedListener;

import com.jalrador.DLM.ContentItemData;
import com.jalrador.tv.ItemDetailsFragment;

import k4.h0_2;

/**
 * The type of owner depends on which method is used: onActionClicked() needs an
 * ItemDetailsFragment, c() a v5.c_2, and b() a q4.j_2.
 */
public final class DetailsCallbacks implements OnActionClickedListener, o5.b_2.c_2, q4.k_2, o4.h.a_2 {


   public final Object owner;

   public DetailsCallbacks(Object owner) {
      this.owner = owner;
   }

   @Override
   public void onActionClicked(androidx.leanback.widget.Action action) {
      ItemDetailsFragment fragment = (ItemDetailsFragment) this.owner;

      // Each click builds new play data for streaming. The progress overlay goes up before
      // prepare() starts.
      fragment.itemData = new ContentItemData(fragment.item, ContentItemData.AccessType.ACCESS_PLAY);
      fragment.new ItemDataDelegate(fragment.itemData);
      fragment.itemData.setTargetDevice(ContentItemData.TargetDevice.TARGET_DEVICE_STREAM);
      NetworkActivityFragment.showNetworkActivity(fragment.getParentFragmentManager());
      fragment.itemData.prepare();
   }

   @Override
   public void c(o4.h item) {
      o4.i_2 decoder = (v5.c_2) this.owner;
      v5.j_2 outputBuffer = (v5.j_2) item;
      // Under decoder.b's lock, the buffer is stored at slot decoder.h and h moves up by one for
      // each call.
      synchronized (decoder.b) {
         outputBuffer.l();
         decoder.f[decoder.h++] = outputBuffer;
         decoder.g();
      }
   }

   @Override
   public q4.j_2 b(h0_2 request) {
      return (q4.j_2) this.owner;
   }
}

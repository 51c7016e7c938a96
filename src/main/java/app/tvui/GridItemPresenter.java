/*
 * Presents GridItem entries as Leanback ImageCardViews. onCreateViewHolder makes a focusable card
 * with its info area shown, and onBindViewHolder sizes the main image from dimension resources and
 * sets the title, image and content text from the item. Unbinding does nothing, so a reused card
 * keeps its old values until the next bind overwrites them.
 */
package app.tvui;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.protectsoftware.player.R;

public class GridItemPresenter extends Presenter {

   @Override
   public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
      ImageCardView cardView = new ImageCardView(parent.getContext());
      cardView.setInfoVisibility(View.VISIBLE);
      cardView.setFocusable(true);
      // The card is focusable in touch mode too, so it can still take focus while the device is in
      // touch mode.
      cardView.setFocusableInTouchMode(true);
      return new Presenter.ViewHolder(cardView);
   }

   @Override
   public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
      ImageCardView cardView = (ImageCardView) viewHolder.view;
      GridItem gridItem = (GridItem) item;
      Resources res = cardView.getResources();
      int cardWidth = res.getDimensionPixelSize(R.dimen.grid_item_width);
      int cardHeight = res.getDimensionPixelSize(R.dimen.grid_item_height);
      ViewGroup.LayoutParams lp = cardView.getMainImageView().getLayoutParams();
      // The image view's own LayoutParams are changed in place and then set back, which makes the
      // view lay out again at the resource size.
      lp.width = cardWidth;
      lp.height = cardHeight;

      cardView.getMainImageView().setLayoutParams(lp);
      cardView.setMainImageScaleType(ImageView.ScaleType.FIT_CENTER);
      cardView.setTitleText(res.getText(gridItem.titleResId));
      cardView.setMainImage(res.getDrawable(gridItem.imageResId));
      cardView.setContentText(gridItem.contentText);
   }

   @Override
   public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
       // no op
   }

   public static class GridItem {
      public int itemId;
      public int titleResId;
      public int imageResId;
      /**
       * The constructor does not set this field, so it stays null unless assigned, and
       * onBindViewHolder passes it to setContentText as it is.
       */
      public String contentText;

      public GridItem(int id, int titleId, int imageId) {
         itemId = id;
         titleResId = titleId;
         imageResId = imageId;
      }
   }
}

/*
 * Binds content items to leanback image cards for the browse rows. onCreateViewHolder builds a
 * focusable ImageCardView with its info area visible and loads the shared placeholder drawable
 * into a field. onBindViewHolder sizes the card's main image from dimension resources, fills the
 * title and content text, and starts a Glide load of the item's thumbnail URL with that
 * placeholder. onUnbindViewHolder clears the main image so a recycled card shows no stale picture.
 */
package app.tvui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.jalrador.DLM.ContentItem;
import com.protectsoftware.player.R;

import java.util.Objects;

import util.DeviceUtils;

public class ContentCardPresenter extends Presenter {
    /**
     * Shared by every card this presenter binds; each onCreateViewHolder call reloads it, so it
     * holds the drawable from the latest call.
     */
    public Drawable placeholderImage = null;

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object obj) {
        // The cast throws ClassCastException if the row adapter supplies anything other than a
        // ContentItem.
        final ContentItem item = (ContentItem)obj;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        Resources res = cardView.getResources();
        int width = res.getDimensionPixelSize(R.dimen.card_width);
        int height = res.getDimensionPixelSize(R.dimen.card_height);
        // The fixed pixel size is written into the main image view's existing layout params and
        // reapplied, so every card gets the same image box whatever the thumbnail's own size.
        ViewGroup.LayoutParams layoutParams = cardView.getMainImageView().getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        cardView.getMainImageView().setLayoutParams(layoutParams);

        cardView.setTitleText(item.title());
        cardView.setContentText(DeviceUtils.getContentText(item));

        RequestManager requestManager = Glide.with(cardView.getContext());
        String imageURL = item.getImageURL(ContentItem.ImageType.IMAGE_TYPE_THUMBNAIL);
        Objects.requireNonNull(requestManager);
        RequestBuilder<Drawable> builder = requestManager.asDrawable();
        builder.load(imageURL);
        // placeholderImage is set in onCreateViewHolder. A bind before any view was created would
        // pass a null placeholder.
        Drawable placeholder = this.placeholderImage;
        RequestBuilder<Drawable> request = builder.apply(new RequestOptions().placeholder(placeholder));
        ImageView imageView = cardView.getMainImageView();
        Objects.requireNonNull(request);
        // Glide tracks the request on this image view, so binding a recycled card replaces any
        // earlier load still running on it.
        request.into(imageView);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        this.placeholderImage = ResourcesCompat.getDrawable(viewGroup.getResources(), R.drawable.item_movie, null);
        final Context context = viewGroup.getContext();
        ImageCardView cardView = new ImageCardView(context);
        cardView.setInfoVisibility(View.VISIBLE);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((ImageCardView)viewHolder.view).setMainImage(null);
    }
}

package app.tvui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.jalrador.DLM.ContentItem;
import com.protectsoftware.player.R;

import java.util.Objects;

import util.DeviceUtils;

/**
 * Presenter for ContentItem cards. Sizing, text and the thumbnail request are applied on each
 * bind.
 */
public class ContentCardPresenter extends Presenter {
    public Drawable placeholderImage = null;

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object obj) {
        // Bound objects must be ContentItem, or the cast throws.
        final ContentItem item = (ContentItem)obj;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        Resources res = cardView.getResources();
        // The image area is resized on every bind because card views are reused.
        int width = res.getDimensionPixelSize(R.dimen.card_width);
        int height = res.getDimensionPixelSize(R.dimen.card_height);
        ViewGroup.LayoutParams layoutParams = cardView.getMainImageView().getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        cardView.getMainImageView().setLayoutParams(layoutParams);

        cardView.setTitleText(item.title());
        cardView.setContentText(DeviceUtils.getContentText(item));

        com.bumptech.glide.h requestManager = com.bumptech.glide.b_2.d(cardView.getContext());
        String imageURL = item.getImageURL(ContentItem.ImageType.IMAGE_TYPE_THUMBNAIL);
        Objects.requireNonNull(requestManager);
        com.bumptech.glide.g_2 builder = new com.bumptech.glide.g_2<>(requestManager.e, requestManager, Drawable.class, requestManager.f);
        builder.J = imageURL;
        builder.L = true;
        // placeholderImage is set in d. A bind before any view was created would pass a null
        // placeholder.
        Drawable placeholder = this.placeholderImage;
        com.bumptech.glide.g_2 request = builder.a((j3.e_2)new j3.e_2().f(placeholder));
        ImageView imageView = cardView.getMainImageView();
        Objects.requireNonNull(request);
        n3.j_2.a();
        Objects.requireNonNull(imageView, "Argument must not be null");

        // Pick the transformation that matches the view's scale type
        j3.a_2 options;
        // A transformation is chosen only when bit 2048 of request.e is clear, request.r is true
        // and the view has a scale type. CENTER, MATRIX and any other unlisted type exit through
        // unscaled and use request unchanged.
        resolved: {
            unscaled: {
                if (!j3.a_2.g(request.e, 2048) && request.r && imageView.getScaleType() != null) {
                    j3.a_2 base;
                    a3.k_2 strategy;
                    a3.i_2 transformation;
                    switch (imageView.getScaleType()) {
                        case CENTER_CROP:
                            // CENTER_CROP is the only branch that does not set C.
                            options = request.b_5().h(a3.k_2.c, new a3.h());
                            break resolved;
                        case CENTER_INSIDE:
                            // CENTER_INSIDE and FIT_XY use the same strategy b and i_2
                            // transformation.
                            base = request.b_5();
                            strategy = a3.k_2.b;
                            transformation = new a3.i_2();
                            break;
                        case FIT_CENTER:
                        case FIT_START:
                        case FIT_END:
                            options = request.b_5().h(a3.k_2.a, new a3.p_2());
                            options.C = true;
                            break resolved;
                        case FIT_XY:
                            base = request.b_5();
                            strategy = a3.k_2.b;
                            transformation = new a3.i_2();
                            break;
                        default:
                            break unscaled;
                    }
                    options = base.h(strategy, transformation);
                    options.C = true;
                    break resolved;
                }
            }
            options = request;
        }

        // Build the view target for the requested resource class
        com.bumptech.glide.d_2 glideContext = request.H;
        Class transcodeClass = request.G;
        Objects.requireNonNull(glideContext.c);
        k3.e_2 target;
        // Bitmap gets a b_2 target and any other Drawable subclass gets d_2. Every other class
        // throws. This builder was created for Drawable.class.
        if (Bitmap.class.equals(transcodeClass)) {
            target = new k3.b_2(imageView);
        } else {
            if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                        + ", try .as*(Class).transcode(ResourceTranscoder)");
            }
            target = new k3.d_2(imageView);
        }
        request.v(target, null, options, n3.e_2.a);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // The placeholder is reloaded on each view creation and shared by all cards through the
        // field.
        this.placeholderImage = ResourcesCompat.getDrawable(viewGroup.getResources(), R.drawable.item_movie, null);
        final Context context = viewGroup.getContext();
        ImageCardView cardView = new ImageCardView(context);
        cardView.setInfoVisibility(View.VISIBLE);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        return new Presenter.ViewHolder(cardView);
    }

    /**
     * Clearing the image keeps a recycled card from showing the previous item's thumbnail.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((ImageCardView)viewHolder.view).setMainImage(null);
    }
}

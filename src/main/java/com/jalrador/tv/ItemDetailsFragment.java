/*
 * Shows the details screen for one content item, found by the ID in the launching intent. onCreate
 * looks the item up and sends its screen-sized cover bitmap to a banner target through Glide. It
 * sends the thumbnail to a poster target bound to the overview row, then builds a rows adapter
 * holding that single row with a Play action; clicks on the action go to DetailsCallbacks. The
 * nested delegate turns item-data status changes into runnables posted on the fragment's handler.
 * The nested logo presenter gives the poster view a fixed size and scaling.
 */
package com.jalrador.tv;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;

import util.DeviceUtils;
import app.runnables.DelegateRunnable;
import app.runnables.FragmentRunnable;
import app.tvui.BannerBitmapTarget;
import app.tvui.ContentItemPresenter;
import app.tvui.DetailsCallbacks;
import app.tvui.PosterBitmapTarget;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemData;
import com.jalrador.DLM.ContentItemDataDelegate;

import java.util.Objects;

public class ItemDetailsFragment extends DetailsSupportFragment{
    public static final int DEFAULT_VALUE;
    public ContentItem item;
    public ContentItemData itemData;
    public FullWidthDetailsOverviewSharedElementHelper backgroundHelper;
    public ArrayObjectAdapter rowsAdapter;
    public ClassPresenterSelector presenterSelector;
    public androidx.leanback.app.BackgroundManager backgroundManager;
    public Drawable placeholderDrawable;
    /**
     * Bound to the looper of the thread that constructs the fragment, so every runnable the
     * delegate posts runs there, in posting order.
     */
    public Handler handler = new Handler();
    public DisplayMetrics displayMetrics;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras with a "contentID" string; missing extras make
        // requireNonNull throw NullPointerException. A null lookup result would fail at the first
        // getImageURL call below.
        Bundle bundle = requireActivity().getIntent().getExtras();
        String id = Objects.requireNonNull(bundle).getString("contentID");
        item = DeviceUtils.getInstance(getContext()).contentManager.findItemByID(id);
        Activity activity = requireActivity();
        androidx.leanback.app.BackgroundManager backgroundManager = androidx.leanback.app.BackgroundManager.getInstance(activity);
        this.backgroundManager = backgroundManager;
        View decorView = requireActivity().getWindow().getDecorView();
        backgroundManager.attach(requireActivity().getWindow());
        // Placeholder shown by the cover request while its bitmap is still loading.
        this.placeholderDrawable = ResourcesCompat.getDrawable(getResources(), com.protectsoftware.player.R.drawable.tv_default_background, null);

        // Full display size in pixels, used as the requested cover size, e.g. 1920 by 1080 on a
        // 1080p screen.
        this.displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);

        String backgroundImageURL = item.getImageURL(ContentItem.ImageType.IMAGE_TYPE_COVER);
        // An empty cover URL means no cover request is made at all; a null URL would throw here
        // instead.
        if (backgroundImageURL.length() != 0) {
            // centerCrop fills the whole requested width and height and trims the overflow, so a
            // cover of another aspect ratio still spans the screen.
            RequestOptions options = new RequestOptions().centerCrop().placeholder(placeholderDrawable);
            RequestBuilder<Bitmap> requestBuilder = Glide.with(requireContext()).asBitmap();
            requestBuilder.load(backgroundImageURL);
            requestBuilder
                    .apply(options)
                    .into(new BannerBitmapTarget(this, this.displayMetrics.widthPixels, this.displayMetrics.heightPixels));
        }

        // Setup fragment
        FullWidthDetailsOverviewRowPresenter detailsPresenter =
                new FullWidthDetailsOverviewRowPresenter(
                        new ContentItemPresenter(), new DetailsLogoPresenter());
        backgroundHelper = new FullWidthDetailsOverviewSharedElementHelper();
        // Postpone the activity's enter transition until the "hero" shared element is bound.
        Activity hostActivity = getActivity();
        // 5000 is the timeout in milliseconds that leanback waits for the shared element before
        // running the postponed transition anyway.
        backgroundHelper.setSharedElementEnterTransition(hostActivity, "hero", 5000);
        // Through this listener the helper learns when the overview row's views are bound, which
        // is when it can release the postponed transition.
        detailsPresenter.setListener(backgroundHelper);
        // With false the overview row takes no part in the fragment's own entrance transition.
        detailsPresenter.setParticipatingEntranceTransition(false);

        DetailsCallbacks detailsCallbacks = new DetailsCallbacks(this);
        detailsPresenter.setOnActionClickedListener(detailsCallbacks);

        // Rows are matched to presenters by class: overview rows go to detailsPresenter, list rows
        // to a plain ListRowPresenter, and a row of any other class would have no presenter.
        presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);
        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
        rowsAdapter = new ArrayObjectAdapter(presenterSelector);

        // The adapter is set while still empty; the overview row added at the end reaches the view
        // through the adapter's change notification.
        setAdapter(rowsAdapter);
        // setup content
        Resources res = requireActivity().getResources();
        DetailsOverviewRow row = new DetailsOverviewRow(item);
        // Thumbnails show the movie drawable until the bitmap arrives, and GIF animation is turned
        // off for them.
        RequestOptions options = new RequestOptions()
                .placeholder(com.protectsoftware.player.R.drawable.item_movie)
                .set(GifOptions.DISABLE_ANIMATION, Boolean.TRUE);

        String thumbURL = item.getImageURL(ContentItem.ImageType.IMAGE_TYPE_THUMBNAIL);
        // Without a thumbnail URL the default movie drawable is set directly. The row notifies its
        // presenter only when the drawable changes.
        if (thumbURL.length() > 0) {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(requireContext()).asBitmap();
            requestBuilder.load(thumbURL);
            requestBuilder
                    .apply(options)
                    .into(new PosterBitmapTarget(this, row));
        } else {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), com.protectsoftware.player.R.drawable.item_movie, null);
            row.setImageDrawable(drawable);
        }
        SparseArrayObjectAdapter actionsAdapter = new SparseArrayObjectAdapter();
        Action action;

        // Action ID 1 and adapter key 1 hold the same value; DetailsCallbacks receives this Action
        // when Play is clicked.
        action = new Action(1L, getString(com.protectsoftware.player.R.string.MenuPlay));
        actionsAdapter.set(1, action);


        row.setActionsAdapter(actionsAdapter);
        // The overview row is the only row added, so the screen holds nothing else.
        rowsAdapter.add(row);

    }

    /**
     * Status changes are posted to the fragment's handler, so the follow-up runs on that handler's
     * thread. Statuses other than ready, the licence refusal and the two errors are ignored.
     */
    public class ItemDataDelegate extends ContentItemDataDelegate {
        /**
         * Explicit handle on the enclosing fragment, the same object that ItemDetailsFragment.this
         * names below.
         */
        public final ItemDetailsFragment outer = ItemDetailsFragment.this;

        public ItemDataDelegate(ContentItemData itemData) {
            super(itemData);
        }

        @Override
        public void onStatusChanged(ContentItemData.Status status) {
            switch (status) {
                // Ready status hands the fragment itself to a FragmentRunnable with code 3. The
                // licence refusal and both errors fall through to one shared path, so all three
                // get the same DelegateRunnable follow-up built from this delegate.
                case DATA_READY:
                    handler.post(new FragmentRunnable(ItemDetailsFragment.this, 3));
                    break;
                case DATA_LICENSE_NOT_ALLOWED:
                case DATA_ERROR_NET:
                case DATA_ERROR:
                    handler.post(new DelegateRunnable(this, 2));
                    break;
                default:
                    break;
            }

        }
    }

    public static class DetailsLogoPresenter extends DetailsOverviewLogoPresenter {
        public static class LogoViewHolder extends DetailsOverviewLogoPresenter.ViewHolder {

            public LogoViewHolder(View view) {
                super(view);
            }
        }

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // The layout's root view must be an ImageView, otherwise this cast throws
            // ClassCastException.
            ImageView imageView = (ImageView) LayoutInflater.from(parent.getContext())
                    .inflate(com.protectsoftware.player.R.layout.lb_fullwidth_details_overview_logo, parent, false);

            Resources res = parent.getResources();
            // The logo view is fixed to the detail thumbnail dimensions. FIT_CENTER scales the
            // poster to fit inside that box without cropping, keeping its aspect ratio. For
            // example, a 400 by 600 poster in a 200 by 200 box is drawn at about 133 by 200.
            int width = res.getDimensionPixelSize(com.protectsoftware.player.R.dimen.detail_thumb_width);
            int height = res.getDimensionPixelSize(com.protectsoftware.player.R.dimen.detail_thumb_height);
            imageView.setLayoutParams(new ViewGroup.MarginLayoutParams(width, height));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            return new LogoViewHolder(imageView);
        }
    }

}

package com.jalrador.tv;

import a3.h;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.app.n_2;
import androidx.leanback.widget.d_2;
import androidx.leanback.widget.h2_2;
import androidx.leanback.widget.o_2;
import androidx.leanback.widget.q1_2;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.w;
import androidx.leanback.widget.x0;
import androidx.leanback.widget.y0_2;
import androidx.leanback.widget.z_2;

import util.DeviceUtils;
import app.runnables.DelegateRunnable;
import app.runnables.FragmentRunnable;
import app.tvui.BannerBitmapTarget;
import app.tvui.ContentItemPresenter;
import app.tvui.DetailsCallbacks;
import app.tvui.PosterBitmapTarget;

import b0.e_2;

import com.bumptech.glide.g_2;
import com.jalrador.DLM.ContentItem;
import com.jalrador.DLM.ContentItemData;
import com.jalrador.DLM.ContentItemDataDelegate;

import java.util.Objects;

import k0.s_2;

/**
 * Details screen for one content item. It finds the item from the "contentID" intent extra, loads
 * its cover as the background and its thumbnail as the logo, and builds one overview row with a
 * Play action.
 */
public class ItemDetailsFragment extends n_2{
    public static final int DEFAULT_VALUE;
    public ContentItem item;
    public ContentItemData itemData;
    public z_2 backgroundHelper;
    public d_2 rowsAdapter;
    public androidx.leanback.widget.k_2 presenterSelector;
    public androidx.leanback.app.BackgroundManager backgroundManager;
    public Drawable placeholderDrawable;
    public Handler handler = new Handler();
    public DisplayMetrics displayMetrics;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = requireActivity().getIntent().getExtras();
        // A launch intent without extras throws NullPointerException here.
        String id = Objects.requireNonNull(bundle).getString("contentID");
        item = DeviceUtils.getInstance(getContext()).contentManager.findItemByID(id);
        Activity activity = requireActivity();
        // Reuses the manager from a fragment already tagged "androidx.leanback.app.b" in this
        // activity, so the activity keeps a single background; otherwise a new one is created.
        androidx.leanback.app.BackgroundManager backgroundManager = androidx.leanback.app.BackgroundManager.getInstance(activity);
        this.backgroundManager = backgroundManager;
        View decorView = requireActivity().getWindow().getDecorView();
        // A manager can be attached to only one decor view; attaching it a second time throws.
        backgroundManager.attach(requireActivity().getWindow());
        this.placeholderDrawable = e_2.a(getResources(), com.protectsoftware.player.R.drawable.tv_default_background, null);

        this.displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);

        String backgroundImageURL = item.getImageURL(ContentItem.ImageType.IMAGE_TYPE_COVER);
        // An empty cover URL starts no request.
        if (backgroundImageURL.length() != 0) {
            j3.e_2 options = new j3.e_2().o(a3.k_2.c, new h()).f(placeholderDrawable);
            g_2 requestBuilder = com.bumptech.glide.b_2.d(requireContext()).i();
            requestBuilder.J = backgroundImageURL;
            requestBuilder.L = true;
            requestBuilder
                    .a(options)
                    .u(new BannerBitmapTarget(this, this.displayMetrics.widthPixels, this.displayMetrics.heightPixels));
        }

        // Setup fragment
        w detailsPresenter =
                new w(
                        new ContentItemPresenter(), new DetailsLogoPresenter());
        backgroundHelper = new z_2();
        // Postpone the activity's enter transition until the "hero" shared element is bound.
        Activity hostActivity = getActivity();
        backgroundHelper.setSharedElementEnterTransition(hostActivity, "hero", 5000);
        detailsPresenter.setListener(backgroundHelper);
        detailsPresenter.setParticipatingEntranceTransition(false);

        DetailsCallbacks detailsCallbacks = new DetailsCallbacks(this);
        detailsPresenter.setOnActionClickedListener(detailsCallbacks);

        presenterSelector = new androidx.leanback.widget.k_2();
        presenterSelector.c(o_2.class, detailsPresenter);
        presenterSelector.c(x0.class, new y0_2());
        rowsAdapter = new d_2(presenterSelector);

        setAdapter(rowsAdapter);
        // setup content
        Resources res = requireActivity().getResources();
        o_2 row = new o_2(item);
        j3.e_2 options = (j3.e_2) ((j3.e_2) new j3.e_2()
                .e(com.protectsoftware.player.R.drawable.item_movie))
                .l(e3.g_2.b, Boolean.TRUE);

        String thumbURL = item.getImageURL(ContentItem.ImageType.IMAGE_TYPE_THUMBNAIL);
        // Without a thumbnail URL the default movie drawable is set directly. row.b() runs only
        // when the drawable changes.
        if (thumbURL.length() > 0) {
            g_2 requestBuilder = com.bumptech.glide.b_2.d(requireContext()).i();
            requestBuilder.J = thumbURL;
            requestBuilder.L = true;
            requestBuilder
                    .a(options)
                    .u(new PosterBitmapTarget(this, row));
        } else {
            Drawable drawable = e_2.a(getResources(), com.protectsoftware.player.R.drawable.item_movie, null);
            if (row.c != drawable) {
                row.c = drawable;
                row.b();
            }
        }
        h2_2 actionsAdapter = new h2_2();
        androidx.leanback.widget.b_2 action;

        // Play is the only action, with id 1.
        action = new androidx.leanback.widget.b_2(1L, getString(com.protectsoftware.player.R.string.MenuPlay));
        actionsAdapter.f(1, action);


        row.setActionsAdapter(actionsAdapter);
        // The row is added last, after its image and actions are set.
        rowsAdapter.f(row);

    }

    /**
     * Status changes are posted to the fragment's handler, so the follow-up runs on that handler's
     * thread. Statuses other than ready, the licence refusal and the two errors are ignored.
     */
    public class ItemDataDelegate extends ContentItemDataDelegate {
        public final ItemDetailsFragment outer = ItemDetailsFragment.this;

        public ItemDataDelegate(ContentItemData itemData) {
            super(itemData);
        }

        @Override
        public void onStatusChanged(ContentItemData.Status status) {
            switch (status) {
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

    public static class DetailsLogoPresenter extends androidx.leanback.widget.n_2 {
        public static class LogoViewHolder extends androidx.leanback.widget.n_2.a_2 {

            public LogoViewHolder(View view) {
                super(view);
            }
        }

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // The logo view is sized from the detail_thumb dimensions and scaled to fit inside
            // them.
            ImageView imageView = (ImageView) LayoutInflater.from(parent.getContext())
                    .inflate(com.protectsoftware.player.R.layout.lb_fullwidth_details_overview_logo, parent, false);

            Resources res = parent.getResources();
            int width = res.getDimensionPixelSize(com.protectsoftware.player.R.dimen.detail_thumb_width);
            int height = res.getDimensionPixelSize(com.protectsoftware.player.R.dimen.detail_thumb_height);
            imageView.setLayoutParams(new ViewGroup.MarginLayoutParams(width, height));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            return new LogoViewHolder(imageView);
        }
    }

}

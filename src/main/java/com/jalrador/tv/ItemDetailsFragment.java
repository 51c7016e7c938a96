package com.jalrador.tv;

import a3.h;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.leanback.app.n_2;
import androidx.leanback.widget.d_2;
import androidx.leanback.widget.h2_2;
import androidx.leanback.widget.o_2;
import androidx.leanback.widget.q1_2;
import androidx.leanback.widget.t0_2;
import androidx.leanback.widget.w;
import androidx.leanback.widget.x0;
import androidx.leanback.widget.x_2;
import androidx.leanback.widget.y0_2;
import androidx.leanback.widget.z_2;

import app.core.DeviceUtils;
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

import java.lang.ref.WeakReference;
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
    public androidx.leanback.app.b_2 backgroundManager;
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
        item =  DeviceUtils.getInstance(getContext()).contentManager.findItemByID(id);
        Activity activity = requireActivity();
        androidx.leanback.app.a_2 backgroundFragment = (androidx.leanback.app.a_2) activity.getFragmentManager()
                .findFragmentByTag("androidx.leanback.app.b");
        androidx.leanback.app.b_2 backgroundManager;
        // Reuses the manager from a fragment already tagged "androidx.leanback.app.b" in this
        // activity, so the activity keeps a single background; otherwise a new one is created.
        if (backgroundFragment == null || (backgroundManager = backgroundFragment.e) == null) {
            backgroundManager = new androidx.leanback.app.b_2(activity);
        }
        this.backgroundManager = backgroundManager;
        View decorView = requireActivity().getWindow().getDecorView();
        // A manager can be attached to only one decor view; attaching it a second time throws.
        if (backgroundManager.j) {
            throw new IllegalStateException("Already attached to " + backgroundManager.c);
        }
        backgroundManager.c= decorView;
        backgroundManager.j = true;
        Objects.requireNonNull(backgroundManager.d);
        Drawable d = backgroundManager.d.a;
        // mutate() on a new drawable from the constant state keeps later changes from reaching
        // other users of the same drawable.
        backgroundManager.i = d == null ? null : d.getConstantState().newDrawable().mutate();
        backgroundManager.g();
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
        // Throws only when exactly one of "no activity" and "empty name" holds. Since "hero" is
        // never empty, this throws only when the fragment has no activity.
        if (hostActivity == null && !TextUtils.isEmpty("hero") || hostActivity != null && TextUtils.isEmpty("hero")) {
            throw new IllegalArgumentException();
        }
        // The transition is postponed again only if the activity or the name changed, so repeated
        // setup does not postpone twice.
        if (hostActivity != backgroundHelper.b || !TextUtils.equals("hero", backgroundHelper.d)) {
            backgroundHelper.b = hostActivity;
            backgroundHelper.d = "hero";
            Window window = hostActivity.getWindow();
            int sdkInt = Build.VERSION.SDK_INT;
            // Below API 21 this is always false, so the logo binding below never starts a
            // shared-element transition there.
            backgroundHelper.e = (sdkInt >= 21 ? window.getSharedElementEnterTransition() : null) != null;
            Activity helperActivity = backgroundHelper.b;
            if (sdkInt >= 21) {
                helperActivity.postponeEnterTransition();
            }
            // Queued 5000 ms out on the looper of the thread running onCreate, whether or not the
            // logo has been bound by then.
            new Handler().postDelayed(new z_2.a_2(backgroundHelper), 5000L);
        }
        // DetailsLogoPresenter casts this listener back to z_2, so it must stay a z_2.
        detailsPresenter.h = backgroundHelper;
        detailsPresenter.i = false;

        DetailsCallbacks detailsCallbacks = new DetailsCallbacks(this);
        detailsPresenter.g = detailsCallbacks;

        presenterSelector = new androidx.leanback.widget.k_2();
        presenterSelector.c(o_2.class, detailsPresenter);
        presenterSelector.c(x0.class, new y0_2());
        rowsAdapter = new d_2(presenterSelector);

        this.S = rowsAdapter;

        // Setup the details presenter with the action bar offset.
        q1_2[] presenters = rowsAdapter.b.b();
        // If the selector returns no presenters, no alignment is registered and only an error is
        // logged.
        if (presenters != null) {
            for (int i = 0; i < presenters.length; i++) {
                q1_2 presenter = presenters[i];
                if (presenter instanceof w) {
                    w presenterX = (w) presenter;
                    t0_2 helper = new t0_2();
                    t0_2.a_2 itemsAction = new t0_2.a_2();
                    itemsAction.a = com.protectsoftware.player.R.id.details_frame;
                    // Both offsets are negative dimension values, so these views align that many
                    // pixels from the frame's reference position.
                    itemsAction.c = -getResources().getDimensionPixelSize(com.protectsoftware.player.R.dimen.lb_details_v2_align_pos_for_actions);
                    itemsAction.a(0f);
                    t0_2.a_2 itemDescription = new t0_2.a_2();
                    itemDescription.a = com.protectsoftware.player.R.id.details_frame;
                    itemDescription.b = com.protectsoftware.player.R.id.details_overview_description;
                    itemDescription.c = -getResources().getDimensionPixelSize(com.protectsoftware.player.R.dimen.lb_details_v2_align_pos_for_description);
                    itemDescription.a(0f);
                    helper.a(new t0_2.a_2[] {itemsAction, itemDescription});
                    // The map is created on first use, then the helper is registered under its
                    // class key.
                    if (presenterX.a_5 == null) {
                        presenterX.a_5 = new p.a_2<>();
                    }
                    presenterX.a_5.put(t0_2.class, helper);
                }
            }
        } else {
            Log.e("DetailsSupportFragment", "PresenterSelector.getPresenters() not implemented");
        }
        androidx.leanback.app.z_2 rowsFragment = this.R;
        if (rowsFragment != null) {
            // The adapter is swapped and m() called only when it actually differs.
            if (rowsFragment.e != rowsAdapter) {
                rowsFragment.e = rowsAdapter;
                rowsFragment.m();
            }
        }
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


        if (actionsAdapter != row.f) {
            row.f = actionsAdapter;
            if (actionsAdapter.b == null) {
                actionsAdapter.d(row.e);
            }
            // Notify the registered row listeners, dropping the ones that were collected.
            if (row.d != null) {
                int i = 0;
                // Listeners are held weakly. A cleared reference is removed in place without
                // advancing i, so the element shifted into its slot is not skipped.
                while (i < row.d.size()) {
                    o_2.a_2 listener = row.d.get(i).get();
                    if (listener == null) {
                        row.d.remove(i);
                        continue;
                    }
                    listener.a(row);
                    i++;
                }
            }
        }
        // The row is added last, after its image and actions are set.
        rowsAdapter.f(row);

    }

    /**
     * Status changes are posted to the fragment's handler, so the follow-up runs on that handler's
     * thread. Statuses other than ready and the two errors are ignored.
     */
    public class ItemDataDelegate extends ContentItemDataDelegate {

        public ItemDataDelegate(ContentItemData itemData) {
            super(itemData);
        }

        @Override
        public void onStatusChanged(ContentItemData.Status status) {
            switch (status) {
                case DATA_READY:
                    handler.post(new FragmentRunnable(ItemDetailsFragment.this, 3));
                    break;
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
        public q1_2.a_2 d(ViewGroup parent) {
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

        @Override
        public void c(q1_2.a_2 viewHolder, Object itemData) {
            o_2 row = (o_2) itemData;
            ((ImageView) viewHolder.a).setImageDrawable(row.c);
            LogoViewHolder vh = (LogoViewHolder) viewHolder;
            // With no drawable the image is only cleared. Layout refresh and the transition start
            // wait until a drawable is bound.
            if (row.c != null){
                w presenter = vh.b;
                w.d_2 rowVh = vh.c;
                Objects.requireNonNull(presenter);
                presenter.z(rowVh, rowVh.w_2, true);
                presenter.y(rowVh);
                // Start the shared element transition once the logo is bound.
                w.c_2 listener = presenter.h;
                if (listener != null) {
                    z_2 helper = (z_2) listener;
                    // The helper keeps only a weak reference, so it does not keep the view holder
                    // alive.
                    WeakReference reference = helper.a = new WeakReference<>(rowVh);
                    // Runs only when the window had a shared-element enter transition, as recorded
                    // during setup.
                    if (helper.e) {
                        w.d_2 boundVh = (w.d_2) reference.get();
                        if (boundVh != null) {
                            s_2.B(boundVh.t.a, null);
                        }
                        rowVh.q.postOnAnimation(new x_2(helper));
                    }
                }
            }
        }
    }

}

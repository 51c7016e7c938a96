/*
 * Base screen for shop detail pages: it binds a ShopItems source, shows a status panel while that
 * source loads, and fills item rows with title, price, rating and an optional thumbnail. A layout
 * containing loadingViewSwitcher and the empty view must already be set before bindShopItems runs,
 * because showStatus and showContent use the views it looks up. Status callbacks arrive through
 * shopItemsDelegate and are moved onto the UI thread before any view changes. launchDetail stores
 * the item pointer and its list in a static table keyed by project ID, which is the same value it
 * sends as the ItemID extra.
 */
package com.jalrador.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrador.DLM.ShopItem;
import com.jalrador.DLM.ShopItemPtr;
import com.jalrador.DLM.ShopItemVendor;
import com.jalrador.DLM.ShopItems;
import com.jalrador.DLM.ShopItemsDelegate;
import com.protectsoftware.player.R;

import java.util.Hashtable;

import util.DeviceUtils;
import util.ImageLoader;
import util.ImageViewTarget;

import app.ui.PurchaseCompleteDialog;

public class ShopDetailActivity extends AppCompatActivity {

    /**
     * Pairs an item pointer with the list it belongs to, so both can be handed across an activity
     * start.
     */
    public static class ShopItemRecord {
        public ShopItemPtr itemPtr;
        public ShopItems items;
    }

    /**
     * Static, and created lazily by launchDetail; a second launch for the same project ID replaces
     * the earlier record.
     */
    public static Hashtable<String, ShopItemRecord> pendingItems;
    /**
     * When false, the Up button falls through to the default menu handling.
     */
    public boolean upEnabled = true;

    public int shopId;
    public ShopItems shopItems;

    public ViewSwitcher loadingViewSwitcher;
    public ProgressBar loadingProgressBar;
    public TextView loadingTextView;
    /**
     * Cached thumbnail size; 0 means it has not yet been read from the content manager.
     */
    public int thumbSize = 0;

    public static ShopItemVendor shopItemVendor;

    public ShopItemsDelegate shopItemsDelegate = new ShopItemsDelegate() {

        @Override
        public void onMessage(ShopItems.MessageType type, String message)
        {
        }

        @Override
        public void onStatusChanged(final ShopItems.Status status)
        {
            // Status may be reported off the UI thread, so view changes are posted to it.
            ShopDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // STATUS_ERROR shows the source's own message and STATUS_UNAVAILABLE a fixed
                    // string, both without the spinner; any other status leaves the current view
                    // unchanged.
                    switch (status) {

                    case STATUS_ERROR:
                        showStatus(false, shopItems.statusMessage());
                        break;

                    case STATUS_UNAVAILABLE:
                        showStatus(false, getString(R.string.shop_currently_unavailable));
                        break;

                    case STATUS_READY:
                        showContent();
                        break;

                    default:
                        break;
                    }
                }
            });
        }
    };

    /**
     * Looks up the loading views and shows the spinner with a loading message, then registers the
     * delegate before update() so that status changes caused by the update reach this screen.
     */
    public void bindShopItems(ShopItems shopItems)
    {
        loadingViewSwitcher = (ViewSwitcher) findViewById(R.id.loadingViewSwitcher);

        this.shopItems = shopItems;

        View emptyView = findViewById(android.R.id.empty);
        loadingProgressBar = (ProgressBar) emptyView.findViewById(R.id.loadingProgressBar);
        loadingTextView = (TextView) emptyView.findViewById(R.id.loadingTextView);

        emptyView.setVisibility(View.GONE);
        showStatus(true, getString(R.string.loading_shop_content));

        this.shopItems.setDelegate(shopItemsDelegate);
        this.shopItems.update();
    }

    /**
     * Fills one row; the icon is reset to the default movie drawable first, so a recycled view
     * never keeps an old thumbnail while the new one loads.
     */
    public void bindItemView(View view, ShopItem item, boolean loadIcon)
    {
        TextView titleView = (TextView) view.findViewById(R.id.titleTextView);
        ImageView iconView = (ImageView) view.findViewById(R.id.iconImageView);
        TextView priceView = (TextView) view.findViewById(R.id.priceTextView);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

        iconView.setImageResource(R.drawable.item_movie);

        titleView.setText(item.title());
        priceView.setText(item.displayPrice());

        bindRating(ratingBar, item);

        if (loadIcon) {

            // Read once and reused for every later row.
            if (thumbSize == 0) {
                thumbSize = DeviceUtils.getInstance(this).contentManager.getThumbSize();
            }
            
            ImageLoader imageLoader = ImageLoader.getInstance(this);
            String imageUrl = item.getImageURLForSize(this.thumbSize);
            // Only requested when loadIcon is true; otherwise the row keeps the default drawable.
            imageLoader.load(imageUrl, new ImageViewTarget(imageLoader, iconView));
        }
    }

    public void showCompleteDialog()
    {
        PurchaseCompleteDialog dialog = new PurchaseCompleteDialog();
        Bundle args = new Bundle();
        args.putInt("ShopID", shopId);
        dialog.setArguments(args);
        // The checkout page may finish while this screen is stopped: the dialog then shows on return.
        getSupportFragmentManager().beginTransaction().add(dialog, "completeDialog").commitAllowingStateLoss();
    }

    /**
     * Records the item for the detail screen and starts ShopItemDetailActivity with ItemID and,
     * when given, ShopID extras.
     */
    public static void launchDetail(Context context, ShopItemPtr itemPtr, ShopItems items, int shopId)
    {
        if (pendingItems == null) {
            pendingItems = new Hashtable<>();
        }

        ShopItemRecord record = new ShopItemRecord();
        record.itemPtr = itemPtr;
        record.items = items;

        pendingItems.put(itemPtr.projectID(), record);

        Intent intent = new Intent(context, ShopItemDetailActivity.class);

        // A shopId of 0 means no shop, so the extra is left out.
        if (shopId != 0) {
            intent.putExtra("ShopID", shopId);
        }

        intent.putExtra("ItemID", itemPtr.projectID());

        context.startActivity(intent);
    }

    /**
     * A rating of 0 or below hides the bar with INVISIBLE, which keeps its space so rows stay
     * aligned; a rating of 3.5 makes the bar visible and sets 3.5 on it.
     */
    public void bindRating(RatingBar ratingBar, ShopItem item)
    {
        double rating = item.rating();

        if (rating > 0.0) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating((float) rating);
        } else {
            ratingBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Child 1 of the switcher holds the content and child 0 the status panel.
     */
    public void showContent()
    {
        loadingViewSwitcher.setDisplayedChild(1);
    }

    public void showStatus(boolean showSpinner, String statusMessage)
    {
        loadingViewSwitcher.setDisplayedChild(0);
        loadingProgressBar.setVisibility(showSpinner ? View.VISIBLE : View.GONE);
        loadingTextView.setText(statusMessage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, matching launchDetail's omission of it.
        shopId = intent.getIntExtra("ShopID", 0);
        setTitle(R.string.title_shop);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up returns to ShopActivity for this shop; CLEAR_TOP removes any screens above an
        // existing instance of it in the task.
        if (upEnabled && item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, ShopActivity.class);
            intent.putExtra("ShopID", this.shopId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
